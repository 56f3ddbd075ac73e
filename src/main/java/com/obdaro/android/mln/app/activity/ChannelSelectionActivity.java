/*
 * Shows the weather module's channels as a single-choice list, with the current channel checked;
 * tapping a row selects that channel in the module and closes the screen. Rows are built in the
 * order of getChannels(), so a row position maps straight back to a channel in onItemClick.
 * Without a weather module the activity finishes before building any view.
 */
package com.obdaro.android.mln.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Lists the weather module's channels; picking one makes it the weather widget's location.
 */
public class ChannelSelectionActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private WeatherModule weatherModule;

    public static Intent newIntent(Context context) {
        return new Intent(context, ChannelSelectionActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherModule = MobileLocalNews.getWeatherModule();
        if (weatherModule == null) {
            // Started again after the process was restarted, before the app was loaded.
            Timber.d("No weather module, closing the location choice");
            finish();
            return;
        }
        setTitle(R.string.weather_choose_location);
        Optional<WeatherModule.Channel> selected = weatherModule.getSelectedChannel();
        List<String> names = new ArrayList<>();
        int checked = ListView.INVALID_POSITION;
        // checked becomes the row index of the last channel whose name equals the selected one's.
        // Objects.equal is used, so two null names also match. For example, channels A, B, C with
        // B selected give checked = 1, because names.size() is read before B is added.
        for (WeatherModule.Channel channel : weatherModule.getChannels()) {
            if (selected.isPresent() && Objects.equal(channel.name, selected.get().name)) {
                checked = names.size();
            }
            names.add(channel.name);
        }
        ListView listView = new ListView(this);
        listView.setId(R.id.channel_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // With no selection, or no name match, the list opens with nothing checked.
        if (checked != ListView.INVALID_POSITION) {
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes getChannels() directly, which assumes the list still has the order and size it
        // had when the rows were built in onCreate.
        weatherModule.selectChannel(weatherModule.getChannels().get(position));
        finish();
    }
}
