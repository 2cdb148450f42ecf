/*
 * Maps the theme value saved under Constant.THEME_KEY to a style, a rounded background drawable or
 * an action bar color, using the ThemeColorEnum values as keys. The first two methods read the
 * preferences file named after the package, while setActionBarTheme takes the value from its
 * caller. Each method tests the six enum values in turn, and a value that matches none leaves the
 * target unchanged.
 */
package lanrofen.pro.prodl.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.ui.activity.ThemeActivity;

public class WidgetUtils {
    private static final String TAG = WidgetUtils.class.getSimpleName();

    public static void setTheme(final Context context) {
        // Same file and key as setThemeView, so both follow one saved choice.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A missing key falls back to BLACK, so with no saved choice the context gets BlackTheme.
        int theme = prefs.getInt(Constant.THEME_KEY, ThemeActivity.ThemeColorEnum.BLACK.getValue());
        if (theme == ThemeActivity.ThemeColorEnum.BLUE.getValue()) {
            // A style set here affects only views inflated afterwards, so this call belongs before
            // the activity's content view is set.
            context.setTheme(R.style.BlueTheme);
        } else if (theme == ThemeActivity.ThemeColorEnum.RED_LIGHT.getValue()) {
            context.setTheme(R.style.RedTheme);
        } else if (theme == ThemeActivity.ThemeColorEnum.RED_DARK.getValue()) {
            context.setTheme(R.style.RedDarkTheme);
        } else if (theme == ThemeActivity.ThemeColorEnum.GREEN.getValue()) {
            context.setTheme(R.style.GreenTheme);
        } else if (theme == ThemeActivity.ThemeColorEnum.PURPLE.getValue()) {
            context.setTheme(R.style.PurpleTheme);
        } else if (theme == ThemeActivity.ThemeColorEnum.BLACK.getValue()) {
            context.setTheme(R.style.BlackTheme);
        }
    }//setTheme

    public static void setThemeView(final Context context, View view) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The default matches setTheme, so without a saved choice the view gets round_shape_black
        // to go with BlackTheme.
        int theme = prefs.getInt(Constant.THEME_KEY, ThemeActivity.ThemeColorEnum.BLACK.getValue());
        if (theme == ThemeActivity.ThemeColorEnum.BLUE.getValue()) {
            // Example: a saved BLUE value gives this view round_shape_blue while setTheme gives
            // the activity BlueTheme.
            view.setBackgroundResource(R.drawable.round_shape_blue);
        } else if (theme == ThemeActivity.ThemeColorEnum.RED_LIGHT.getValue()) {
            view.setBackgroundResource(R.drawable.round_shape_red);
        } else if (theme == ThemeActivity.ThemeColorEnum.RED_DARK.getValue()) {
            view.setBackgroundResource(R.drawable.round_shape_red_dark);
        } else if (theme == ThemeActivity.ThemeColorEnum.GREEN.getValue()) {
            view.setBackgroundResource(R.drawable.round_shape_green);
        } else if (theme == ThemeActivity.ThemeColorEnum.PURPLE.getValue()) {
            view.setBackgroundResource(R.drawable.round_shape_purple);
        } else if (theme == ThemeActivity.ThemeColorEnum.BLACK.getValue()) {
            view.setBackgroundResource(R.drawable.round_shape_black);
        }
    }

    /**
     * Unlike the two methods above, this one reads no preferences; the caller passes the value,
     * which need not match the saved one.
     */
    public static void setActionBarTheme(AppCompatActivity context, int theme) {
        if (theme == ThemeActivity.ThemeColorEnum.BLUE.getValue()) {
            // Needs an action bar on the activity; the color is a platform holo resource rather
            // than one of the app's styles.
            context.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.holo_blue_dark)));
        } else if (theme == ThemeActivity.ThemeColorEnum.RED_LIGHT.getValue()) {
            context.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.holo_red_light)));
        } else if (theme == ThemeActivity.ThemeColorEnum.RED_DARK.getValue()) {
            context.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.holo_red_dark)));
        } else if (theme == ThemeActivity.ThemeColorEnum.GREEN.getValue()) {
            context.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.holo_green_dark)));
        } else if (theme == ThemeActivity.ThemeColorEnum.PURPLE.getValue()) {
            context.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.holo_purple)));
        } else if (theme == ThemeActivity.ThemeColorEnum.BLACK.getValue()) {
            // BLACK uses plain black, the one case that is not a holo color.
            context.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.black)));
        }
    }
}
