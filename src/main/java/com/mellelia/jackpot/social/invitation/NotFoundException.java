/*
 * Checked exception thrown when no installed activity matches a requested package and MIME type;
 * each constructor passes its arguments straight to Exception.
 */
package com.mellelia.jackpot.social.invitation;

import android.support.annotation.Nullable;

public class NotFoundException extends Exception {
    public NotFoundException() {
        super();
    }

    public NotFoundException(@Nullable String s) {
        super(s);
    }

    public NotFoundException(@Nullable String s, @Nullable Throwable throwable) {
        super(s, throwable);
    }

    public NotFoundException(@Nullable Throwable throwable) {
        super(throwable);
    }
}
