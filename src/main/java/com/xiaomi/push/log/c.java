package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

/**
 * Task run in two phases: b() builds a zip of logs under external files, then c() queues it for
 * upload only if the file exists, and always reschedules the owner.
 */
class c extends b.b_2
{

    final b h;
    /**
     * Tied to the package name so only holders of this permission can deliver push broadcasts to
     * it.
     */
    final int b_3;
    final Date c_2;
    final Date d;
    final String e;
    final String f;
    final boolean g;
    File a;

    c(b owner, int i, Date date, Date date1, String s, String s1, boolean flag)
    {
        owner.super();
        h = owner;
        b_3 = i;
        c_2 = date;
        d = date1;
        e = s;
        f = s1;
        g = flag;
    }

    @Override
    public void b()
    {
        if(!com.xiaomi.channel.commonutils.file.c.d())
        	return;

        try
        {
            // Returns early when external storage is unavailable; a null external files dir is
            // absorbed by the NullPointerException catch below.
            File f = new File((new StringBuilder()).append(h.b_3.getExternalFilesDir(null)).append("/.logcache").toString());
            f.mkdirs();

            if(!f.isDirectory())
            	return;

            a zipper = new a();
            zipper.a(b_3);
            a = zipper.a(h.b_3, c_2, d, f);
        }
        catch(NullPointerException e)
        {
        }
    }

    @Override
    public void c()
    {
        // Queued only when the zip was produced; a failed or skipped b() leaves a null.
        if(a != null && a.exists())
            h.a.add(h.new c(e, f, a, g));
        b.access$3100(h, 0L);
    }
}
