/*
 * Renders a weather card in a stream list and serves as the presenter's WeatherView. The static
 * FACTORY inflates the layout and builds the holder, whose constructor looks up every child view
 * and sets the styles for the current layout mode. The presenter then drives the card through the
 * view methods: a delayed loading spinner or an error icon, the location label, current conditions
 * and a forecast list. Clicks and long clicks go back to the presenter from getPresenter, and the
 * two launch methods start activities from the item's context. Forecast rows come from a nested
 * adapter whose list is swapped on each setWeatherData call before the StaticListView rebinds.
 */
package com.obdaro.android.mln.app.ui.stream.viewholders;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.activity.ChannelSelectionActivity;
import com.obdaro.android.mln.app.ui.stream.adapter.PresentableViewHolder;
import com.obdaro.android.mln.app.ui.stream.adapter.ViewHolderFactory;
import com.obdaro.android.mln.app.ui.stream.adapter.hookable.StreamTintHook;
import com.obdaro.android.mln.app.ui.stream.presenters.WeatherStreamPresenter;
import com.obdaro.android.mln.app.ui.stream.presenters.WeatherWidgetData;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.views.StaticListView;
import com.obdaro.mlndata.uri.MlnUri;
import com.google.common.collect.ImmutableList;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class WeatherViewHolder extends PresentableViewHolder<WeatherStreamPresenter.WeatherView, WeatherStreamPresenter>
		implements WeatherStreamPresenter.WeatherView, StreamTintHook.Tintable, View.OnClickListener, View.OnLongClickListener {
	/**
	 * Inflates with the parent only so layout params resolve; attachToRoot is false, so the
	 * returned view is not yet added to the parent.
	 */
	public static final ViewHolderFactory<WeatherViewHolder> FACTORY = new ViewHolderFactory<WeatherViewHolder>() {
		@Override
		public WeatherViewHolder createViewHolder(final ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.weather_widget, parent, false);
			return new WeatherViewHolder(view);
		}

		@Override
		public Class<WeatherViewHolder> getViewHolderType() {
			return WeatherViewHolder.class;
		}
	};
	/**
	 * Delay in milliseconds before revealing the loading spinner.
	 */
	private static final long LOADING_DELAY = 500L;

	private final View weatherWidget;
	private final ImageView statusView;
	private final TextView locationNameView;
	private final TextView changeLocationView;
	private final ViewGroup currentConditionsFrame;
	private final View currentConditionsDivider;
	private final ImageView currentConditionIconView;
	private final TextView currentTempView;
	private final TextView currentConditionTextView;
	private final StaticListView forecastsView;

	/**
	 * One AnimationDrawable is reused across loads: showLoading puts it into statusView,
	 * animateLoading starts or stops it, and hideLoading stops it and clears it from the view.
	 */
	private final AnimationDrawable loadingAnimation;
	private final ForecastAdapter forecastAdapter;

	/**
	 * wideMode is read once from a resource boolean; highTempStyle and lowTempStyle are real spans
	 * only when it is true and null otherwise, and setCondition calls setWideConditions only in
	 * wide mode, so the null spans never reach setSpan.
	 */
	private final boolean wideMode;
	private final CharacterStyle highTempStyle;
	private final CharacterStyle lowTempStyle;

	/**
	 * Shows the status view once the loading delay has passed.
	 */
	private final Runnable loadingDelayApplier = new Runnable() {
		@Override
		public void run() {
			statusView.setVisibility(View.VISIBLE);
		}
	};

	public WeatherViewHolder(View itemView) {
		super(itemView);

		weatherWidget = itemView.findViewById(R.id.weather_widget);
		statusView = (ImageView) itemView.findViewById(R.id.spinner_image);
		locationNameView = (TextView) itemView.findViewById(R.id.location_name);
		changeLocationView = (TextView) itemView.findViewById(R.id.change_location);
		currentConditionsFrame = (ViewGroup) itemView.findViewById(R.id.current_frame);
		currentConditionsDivider = itemView.findViewById(R.id.current_divider);
		currentConditionIconView = (ImageView) itemView.findViewById(R.id.condition_icon);
		currentTempView = (TextView) itemView.findViewById(R.id.current_temp);
		currentConditionTextView = (TextView) itemView.findViewById(R.id.current_condition_text);
		forecastsView = (StaticListView) itemView.findViewById(R.id.forecasts);

		// The cast needs the resource to be an animation drawable; any other drawable type throws
		// ClassCastException here, when the holder is built.
		loadingAnimation =
				(AnimationDrawable) ContextCompat.getDrawable(itemView.getContext(), R.drawable.animated_weather_spinner);

		forecastAdapter = new ForecastAdapter();
		forecastsView.setAdapter(forecastAdapter);

		Resources resources = itemView.getResources();
		wideMode = resources.getBoolean(R.bool.layout_wide_mode);
		if (wideMode) {
			highTempStyle = new StyleSpan(Typeface.BOLD);
			lowTempStyle = new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.light_blue));

			itemView.findViewById(R.id.right_now).setVisibility(View.GONE);
		}
		else {
			highTempStyle = null;
			lowTempStyle = null;
		}

		// Long click is wired for the whole lifetime of the holder. A plain click on the card is
		// wired only by setHasCurrentWeather, while the change-location label always routes its
		// clicks through onClick.
		this.itemView.setOnLongClickListener(this);
		changeLocationView.setOnClickListener(this);
	}

	@Override
	public void showLoading(boolean isError) {
		// if there is an error show it immediately
		// otherwise show the spinner only after a delay
		if (isError) {
			statusView.setImageResource(R.drawable.widget_network_error_icn);
			statusView.setVisibility(View.VISIBLE);
		}
		else {
			statusView.setImageDrawable(loadingAnimation);
			statusView.postDelayed(loadingDelayApplier, LOADING_DELAY);
		}
	}

	@Override
	public void hideLoading() {
		loadingAnimation.stop();

		// Removing the pending runnable matters: without this step, a hide that comes within 500
		// ms of showLoading(false) would be followed by the spinner reappearing.
		statusView.removeCallbacks(loadingDelayApplier);
		statusView.setImageDrawable(null);
		statusView.setVisibility(View.GONE);
	}

	@Override
	public void animateLoading(boolean animate) {
		if (animate) {
			loadingAnimation.start();
		}
		else {
			loadingAnimation.stop();
		}
	}

	@Override
	public void setWeatherLocation(@Nullable String location) {
		locationNameView.setText(location);
	}

	@Override
	public void setWeatherData(@Nullable WeatherWidgetData data) {
		// INVISIBLE rather than GONE keeps the space these views occupy, so the card's size does
		// not change while data is missing.
		if (data == null) {
			currentConditionsFrame.setVisibility(View.INVISIBLE);
			currentConditionsDivider.setVisibility(View.INVISIBLE);
			forecastsView.setVisibility(View.INVISIBLE);
		}
		else {
			currentConditionsFrame.setVisibility(View.VISIBLE);
			currentConditionsDivider.setVisibility(View.VISIBLE);
			forecastsView.setVisibility(View.VISIBLE);

			setCondition(data.getConditions());
			// The adapter's list is replaced before notifyDataSetChanged, so the rebind reads the
			// new count and rows. The copy is immutable, so later changes to the source list do
			// not reach the adapter.
			forecastAdapter.forecasts = ImmutableList.copyOf(data.getForecasts());
			forecastsView.notifyDataSetChanged();
		}
	}

	@Override
	public void setHasCurrentWeather(boolean hasCurrentWeather) {
		// Without current weather the card gets no click listener, so tapping it does nothing.
		// With current weather, any click other than on changeLocationView reaches
		// presenter.launchWeatherView.
		if (hasCurrentWeather) {
			itemView.setOnClickListener(this);
		}
		else {
			itemView.setOnClickListener(null);
		}
	}

	@Override
	public void launchWeatherChooser() {
		Context context = itemView.getContext();
		Intent intent = ChannelSelectionActivity.newIntent(context);
		context.startActivity(intent);
	}

	@Override
	public void launchCurrentWeather(MlnUri weatherUri) {
		Context context = itemView.getContext();
		// The widget-click event is recorded in the existing session before the activity for the
		// URI is started.
		MLNSession session = MLNSession.getExistingInstance(context);
		Event event = session.getEventFactory().createWeatherWidgetClickedEvent();
		session.recordEvent(event);
		Intent intent = MlnUriIntents.forUri(context, weatherUri);
		context.startActivity(intent);
	}

	@Override
	public void setTint(@ColorInt int tint) {
		locationNameView.setTextColor(tint);
	}

	@Override
	public void onClick(View view) {
		final WeatherStreamPresenter presenter = getPresenter();
		if (presenter != null) {
			// Both the label and the card share this listener, so equals decides which one was
			// tapped. With no presenter attached, the click is ignored.
			if (changeLocationView.equals(view)) {
				presenter.changeLocation();
			}
			else {
				presenter.launchWeatherView();
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning true consumes the long press, so no normal click is dispatched after it.
		// Haptic feedback fires even when no presenter is attached.
		view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

		final WeatherStreamPresenter presenter = getPresenter();
		if (presenter != null) {
			presenter.changeLocation();
		}

		return true;
	}

	/**
	 * Formats the high and low temperatures, inserts them into the full_conditions string, then
	 * finds each one with indexOf and styles it. For example, with highTemp "82°" and
	 * fullConditions "Sunny, 82° / 64°", highIndex is 7 and the bold span covers indexes 7 to 10,
	 * while lowTempIndex is 13. indexOf takes the first occurrence of each substring.
	 */
	private void setWideConditions(Resources resources, String condition, int high, int low) {
		String highTemp = resources.getString(R.string.temperature_format_high, high);
		String lowTemp = resources.getString(R.string.temperature_format_low, low);
		String fullConditions = resources.getString(R.string.full_conditions, condition, highTemp, lowTemp);

		int highIndex = fullConditions.indexOf(highTemp);
		int lowTempIndex = fullConditions.indexOf(lowTemp);

		SpannableString spannableString = new SpannableString(fullConditions);
		spannableString.setSpan(highTempStyle, highIndex, highIndex + highTemp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(lowTempStyle, lowTempIndex, lowTempIndex + lowTemp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		currentConditionTextView.setText(spannableString);
	}

	private void setCondition(WeatherWidgetData.Conditions conditions) {
		Resources resources = itemView.getResources();
		// Styled high and low text needs wide mode and both Optional values present; otherwise
		// only the condition text is shown.
		if (wideMode && conditions.high.isPresent() && conditions.low.isPresent()) {
			setWideConditions(resources, conditions.condition, conditions.high.get(), conditions.low.get());
		}
		else {
			currentConditionTextView.setText(conditions.condition);
		}

		// fit() waits for the ImageView's measured size and scales the image to it, and
		// centerInside keeps the whole icon within those bounds.
		Picasso.with(itemView.getContext())
				.load(conditions.iconUrl)
				.fit()
				.centerInside()
				.into(currentConditionIconView);
		currentTempView.setText(resources.getString(R.string.temperature_format, conditions.temperature));
	}

	private static class ForecastAdapter implements StaticListView.SimpleAdapter<ForecastHolder> {
		/**
		 * Starts empty, so getCount is 0 and nothing binds until setWeatherData supplies
		 * forecasts.
		 */
		List<WeatherWidgetData.Forecast> forecasts = Collections.emptyList();

		@Override
		public int getCount() {
			return forecasts.size();
		}

		@Override
		public ForecastHolder createHolder(final ViewGroup parentView) {
			final LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
			final View view = inflater.inflate(R.layout.weather_widget_forecast, parentView, false);
			return new ForecastHolder(view);
		}

		@Override
		public void bindHolder(final int position, final ForecastHolder forecastHolder) {
			// position is expected to be below getCount; the list's get throws for anything
			// outside that range.
			WeatherWidgetData.Forecast forecast = forecasts.get(position);
			forecastHolder.setForecast(forecast);
		}
	}

	private static class ForecastHolder extends StaticListView.Holder {
		private final TextView dayView;
		private final ImageView iconView;
		private final TextView tempView;

		public ForecastHolder(View itemView) {
			super(itemView);
			dayView = (TextView) itemView.findViewById(R.id.day_of_week);
			iconView = (ImageView) itemView.findViewById(R.id.forecast_icon);
			tempView = (TextView) itemView.findViewById(R.id.forecast_temp);
		}

		public void setForecast(WeatherWidgetData.Forecast forecast) {
			dayView.setText(forecast.dayOfWeek);
			tempView.setText(itemView.getResources().getString(R.string.temperature_format, forecast.temperature));
			Picasso.with(itemView.getContext())
					.load(forecast.iconUrl)
					.fit()
					.centerInside()
					.into(iconView);
		}
	}
}
