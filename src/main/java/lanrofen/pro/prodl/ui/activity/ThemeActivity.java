package lanrofen.pro.prodl.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.util.WidgetUtils;

/**
 * Lists the six theme colours and stores the picked one under themeKey in the package-named
 * preferences, where util.WidgetUtils reads it; MainActivity applies it when it resumes.
 */
public class ThemeActivity extends AppCompatActivity {
    public static final String TAG = ThemeActivity.class.getSimpleName();

    /**
     * Rows of the list follow this order (theme_color_names). Values are stored, so they must
     * stay distinct and unchanged.
     */
    public enum ThemeColorEnum {
        BLACK(0), BLUE(1), RED_LIGHT(2), RED_DARK(3), GREEN(4), PURPLE(5);

        private int value;

        ThemeColorEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored theme must be set before the views are built.
        WidgetUtils.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        final SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        int theme = prefs.getInt(Constant.THEME_KEY, ThemeColorEnum.BLACK.getValue());
        WidgetUtils.setActionBarTheme(this, theme);

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.theme_color_names)));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        for (ThemeColorEnum color : ThemeColorEnum.values()) {
            if (color.getValue() == theme) {
                listView.setItemChecked(color.ordinal(), true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                prefs.edit().putInt(Constant.THEME_KEY, ThemeColorEnum.values()[position].getValue()).commit();
                finish();
            }
        });
    }
}
