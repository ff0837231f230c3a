/*
 * Stand-in for the FlagKit library, which the registry does not serve: it resolves a flag
 * drawable named after the lower-cased country code. The flags are plain placeholders in
 * stubs/res/drawable.
 */
package com.murgupluoglu.flagkit;

import android.content.Context;

import java.util.Locale;

public final class FlagKit {

    public static final FlagKit INSTANCE = new FlagKit();

    private FlagKit() {
    }

    /** The drawable's id, or 0 where there is no flag for the code. */
    public int getResId(Context context, String code) {
        return context.getResources().getIdentifier(code.toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
    }
}
