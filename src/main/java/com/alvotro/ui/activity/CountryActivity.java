/*
 * Shows the country list, filters it as the user types and jumps to a letter group from the side
 * bar. loadCountries parses each string-array item once into a CountryModel for display and a
 * CountrySortToken with its lower-case spellings, keeps the two paired in the tokens map, and then
 * sorts the list by letter group. search filters allCountries into a new list for the adapter, and
 * the adapter only ever gets copies, so allCountries keeps every country in sorted order.
 */
package com.alvotro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotro.ui.activity.base.BaseActivity;
import com.alvotro.util.countryUtil.CountryModel;
import com.alvotro.util.countryUtil.CountrySortToken;
import com.alvotro.util.countryUtil.SideBar;
import com.alvotro.vcloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 选择国家和区号. Returns RESULT_OK with "countryName" and "countryNumber" (with its "+", e.g.
 * "+852") to RegisterActivity and WorldLoginActivity.
 * The list is R.array.country_code_list_ch (Chinese locale) or country_code_list_en; each item
 * is "名称*区号", and a Chinese item adds the pinyin of each character: "中国*86*zhong guo".
 */
public class CountryActivity extends BaseActivity {

    private EditText etSearch;
    private ImageView ivClearText;
    private ListView lvCountry;
    private SideBar sideBar;
    private TextView tvDialog;

    /**
     * The full list in sorted order; it is never shown directly, and only copies of it go to the
     * adapter.
     */
    private List<CountryModel> allCountries = new ArrayList<>();
    /**
     * Looked up with the same model objects stored in allCountries, so each model finds the token
     * built beside it.
     */
    private Map<CountryModel, CountrySortToken> tokens = new HashMap<>();
    private CountryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_choose);

        etSearch = findViewById(R.id.country_et_search);
        ivClearText = findViewById(R.id.country_iv_cleartext);
        lvCountry = findViewById(R.id.country_lv_list);
        sideBar = findViewById(R.id.country_sidebar);
        tvDialog = findViewById(R.id.country_dialog);

        findViewById(R.id.country_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadCountries();
        adapter = new CountryAdapter(new ArrayList<>(allCountries));
        lvCountry.setAdapter(adapter);
        lvCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's current list, so a click on a filtered list returns the
                // country shown at that position.
                CountryModel model = (CountryModel) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("countryName", model.countryName);
                // countryNumber already carries the leading "+" added in loadCountries.
                intent.putExtra("countryNumber", model.countryNumber);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        sideBar.setTextView(tvDialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // Scans only the list being shown, so after a search only the letters still
                // present move the list.
                int position = adapter.getPositionForSection(letter);
                // -1 means no shown country has that letter, and the list stays where it is.
                if (position != -1) {
                    lvCountry.setSelection(position);
                }
            }
        });

        ivClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires afterTextChanged with an empty key, which restores the
                // full list and hides the clear icon.
                etSearch.setText("");
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The key is trimmed, so a key of only spaces shows the whole list.
                String key = s.toString().trim();
                ivClearText.setVisibility(key.length() == 0 ? View.INVISIBLE : View.VISIBLE);
                adapter.update(search(key));
            }
        });
    }

    /**
     * 读取国家列表, sorted by the first letter of its spelling.
     */
    private void loadCountries() {
        // The list is chosen by language alone, so both zh-CN and zh-TW use the Chinese list.
        boolean chinese = getResources().getConfiguration().locale.getLanguage().equals("zh");
        String[] items = getResources().getStringArray(chinese ? R.array.country_code_list_ch : R.array.country_code_list_en);
        for (String item : items) {
            // "*" is a regex metacharacter, which is why it is escaped.
            String[] parts = item.split("\\*");
            // An item without a calling code is skipped.
            if (parts.length < 2) {
                continue;
            }
            CountrySortToken token = new CountrySortToken();
            token.chName = parts[0];
            if (parts.length > 2) {
                // 拼音: whole spelling and the initials of each character
                for (String syllable : parts[2].trim().split("\\s+")) {
                    // Each syllable appends its whole text to wholeSpell and its first letter to
                    // simpleSpell, so "zhong guo" adds "zhongguo" and "zg".
                    token.wholeSpell += syllable;
                    token.simpleSpell += syllable.substring(0, 1);
                }
            } else {
                // A name without pinyin uses itself with whitespace removed: "Hong Kong" gives
                // "HongKong" and the simple spelling "H", both lower-cased below.
                token.wholeSpell = parts[0].replaceAll("\\s", "");
                token.simpleSpell = token.wholeSpell.substring(0, 1);
            }
            token.wholeSpell = token.wholeSpell.toLowerCase(Locale.ENGLISH);
            token.simpleSpell = token.simpleSpell.toLowerCase(Locale.ENGLISH);
            // The group letter is the first letter of the spelling, so "中国" with the pinyin "zhong
            // guo" goes under "Z".
            String sortKey = token.wholeSpell.substring(0, 1).toUpperCase(Locale.ENGLISH);
            // A spelling that starts with anything outside A to Z, such as a digit or an accented
            // letter, goes into "#".
            if (!sortKey.matches("[A-Z]")) {
                sortKey = "#";
            }
            // trim drops spaces around the code, so "86 " becomes "+86".
            CountryModel model = new CountryModel(parts[0], "+" + parts[1].trim(), sortKey);
            allCountries.add(model);
            tokens.put(model, token);
        }
        Collections.sort(allCountries, new Comparator<CountryModel>() {
            @Override
            public int compare(CountryModel a, CountryModel b) {
                // Inside a group the order follows the lower-case whole spelling, so "aomen" comes
                // before "aozhou".
                if (a.countrySortKey.equals(b.countrySortKey)) {
                    return tokens.get(a).wholeSpell.compareTo(tokens.get(b).wholeSpell);
                }
                // "#" goes after the letters
                if (a.countrySortKey.equals("#")) {
                    return 1;
                }
                if (b.countrySortKey.equals("#")) {
                    return -1;
                }
                // Between different groups the single capital letters compare as strings, so A
                // comes before Z.
                return a.countrySortKey.compareTo(b.countrySortKey);
            }
        });
    }

    /**
     * 搜索: by name, by calling code (with or without "+"), by pinyin or its initials.
     */
    private List<CountryModel> search(String key) {
        // An empty key returns a copy of the full list, never the list itself, so the adapter
        // never holds allCountries.
        if (key.length() == 0) {
            return new ArrayList<>(allCountries);
        }
        // Lower-cased to match the lower-case spellings; the country names are lower-cased the
        // same way before they are compared.
        String lower = key.toLowerCase(Locale.ENGLISH);
        // "+85" and "85" search the same; only one leading "+" is removed.
        String number = key.startsWith("+") ? key.substring(1) : key;
        List<CountryModel> result = new ArrayList<>();
        for (CountryModel model : allCountries) {
            CountrySortToken token = tokens.get(model);
            // A country is kept when any one test matches; a purely numeric key is compared with
            // the start of simpleCountryNumber after its first character, so a partial code
            // matches by prefix.
            if (model.countryName.toLowerCase(Locale.ENGLISH).contains(lower)
                    || (number.matches("\\d+") && model.simpleCountryNumber.substring(1).startsWith(number))
                    || token.wholeSpell.contains(lower)
                    || token.simpleSpell.contains(lower)) {
                result.add(model);
            }
        }
        return result;
    }

    private class CountryAdapter extends BaseAdapter {

        private List<CountryModel> list;

        CountryAdapter(List<CountryModel> list) {
            this.list = list;
        }

        /**
         * Replaces the list reference and redraws; the list passed in becomes the adapter's own.
         */
        void update(List<CountryModel> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * 某个字母第一次出现的位置, -1 if no country starts with it.
         */
        int getPositionForSection(String section) {
            // Returns the first index whose group matches; search keeps the sorted order of
            // allCountries, so this is where the group starts even in a filtered list.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).countrySortKey.equals(section)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever the list is filtered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is offered and inflates a new row only otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(CountryActivity.this).inflate(R.layout.coogame_country_item, parent, false);
            }
            TextView tvCatalog = convertView.findViewById(R.id.country_catalog);
            TextView tvName = convertView.findViewById(R.id.country_name);
            TextView tvNumber = convertView.findViewById(R.id.country_number);
            CountryModel model = list.get(position);
            // The letter heads the first country of each group.
            if (position == 0 || !list.get(position - 1).countrySortKey.equals(model.countrySortKey)) {
                tvCatalog.setVisibility(View.VISIBLE);
                tvCatalog.setText(model.countrySortKey);
            } else {
                // GONE, not INVISIBLE, so rows inside a group take no header space; a recycled row
                // must be reset here because it may have shown a header before.
                tvCatalog.setVisibility(View.GONE);
            }
            tvName.setText(model.countryName);
            tvNumber.setText(model.countryNumber);
            return convertView;
        }
    }
}
