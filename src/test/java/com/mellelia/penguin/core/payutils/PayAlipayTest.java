/*
 * Checks how PayAlipay turns the server's order JSON into Alipay's order string.
 * buildOrderParamMap fills an eight-entry map from the JSON's fields plus fixed values such as the
 * method name. buildOrderParam then joins the entries into a URL-encoded query with the sign last.
 * Text that is not JSON gives an empty map.
 */
package com.mellelia.penguin.core.payutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayAlipayTest {
	@Test
	public void orderParamsComeFromTheServersJsonWithTheSignLast() {
		Map<String, String> map = PayAlipay.buildOrderParamMap("{\"biz_content\":\"{\\\"total_amount\\\":\\\"6.00\\\"}\",\"sign\":\"sign=a%2Bb\"}");
		assertEquals("{\"total_amount\":\"6.00\"}", map.get("biz_content"));
		assertEquals("alipay.trade.app.pay", map.get("method"));
		assertEquals(8, map.size());

		String param = PayAlipay.buildOrderParam(map);
		// The JSON's sign field already holds "sign=a%2Bb", and the query ends with exactly that,
		// so the sign is appended without being encoded a second time.
		assertTrue(param, param.endsWith("&sign=a%2Bb"));
		assertTrue(param, param.contains("biz_content=%7B%22total_amount%22%3A%226.00%22%7D&"));
		assertTrue(param, Arrays.asList(param.split("&")).contains("sign_type=RSA"));
		assertTrue(param, param.contains("timestamp="));
		assertEquals(8, param.split("&").length);

		assertTrue(PayAlipay.buildOrderParamMap("not json").isEmpty());
	}
}
