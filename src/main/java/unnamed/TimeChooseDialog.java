/*
 * Lets the user pick a start time and an end time with four wheel pickers, and reports them as two
 * strings. The constructor parses both given times with the HH:mm pattern into hour and minute
 * fields. initViews loads those values as the initial picker positions over 0–23 and 0–59 and
 * applies the theme color. OK joins each hour and minute pair's displayed content with a colon and
 * passes both strings to the optional TimeSelectListener. Cancel, or OK with no listener set, just
 * dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.NumberPickerView;

/**
 * 选择开启时间和关闭时间
 */

public class TimeChooseDialog extends Dialog implements View.OnClickListener {
    public interface TimeSelectListener {
        public void onSelect(String start, String end);
    }

    /**
     * Optional. Without a listener, OK behaves like Cancel.
     */
    private TimeSelectListener listener;

    private String title;
    /**
     * These four fields hold the parsed initial values. They are read once, when initViews seeds
     * the pickers, and are not updated as the pickers move.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    /**
     * Picker references stay null until onCreate runs initViews, so onClick depends on the dialog
     * having been created.
     */
    private NumberPickerView startHourPicker;
    private NumberPickerView startMinutePicker;
    private NumberPickerView endHourPicker;
    private NumberPickerView endMinutePicker;

    public TimeChooseDialog(Context context, String title, String startTime,
                            String endTime) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.title = title;
        // Start and end are parsed with the same pattern, so both inputs must share the HH:mm
        // form.
        startHour = DateUtils.getHourFromString(startTime, "HH:mm");
        startMinute = DateUtils.getMinuteFromString(startTime, "HH:mm");
        endHour = DateUtils.getHourFromString(endTime, "HH:mm");
        endMinute = DateUtils.getMinuteFromString(endTime, "HH:mm");
    }

    private void initViews() {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        startHourPicker = (NumberPickerView) findViewById(R.id.start_time_hour);
        startMinutePicker = (NumberPickerView) findViewById(R.id.start_time_min);
        endHourPicker = (NumberPickerView) findViewById(R.id.end_time_hour);
        endMinutePicker = (NumberPickerView) findViewById(R.id.end_time_min);
        // Hours span 0–23 and minutes span 0–59, matching a 24-hour HH:mm time.
        startHourPicker.setData(0, 23, startHour);
        startMinutePicker.setData(0, 59, startMinute);
        endHourPicker.setData(0, 23, endHour);
        endMinutePicker.setData(0, 59, endMinute);

        // All four pickers get the same theme color for their dividers and their selected text.
        // ThemeUtil is queried again for each call.
        startHourPicker.setDividerColor(ThemeUtil.getThemColor());
        startMinutePicker.setDividerColor(ThemeUtil.getThemColor());
        endHourPicker.setDividerColor(ThemeUtil.getThemColor());
        endMinutePicker.setDividerColor(ThemeUtil.getThemColor());

        startHourPicker.setSelectedTextColor(ThemeUtil.getThemColor());
        startMinutePicker.setSelectedTextColor(ThemeUtil.getThemColor());
        endHourPicker.setSelectedTextColor(ThemeUtil.getThemColor());
        endMinutePicker.setSelectedTextColor(ThemeUtil.getThemColor());

        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                // The reported strings come from what each picker displays, not from the int
                // fields. They are joined as hour:minute, one string for start and one for end, in
                // that argument order.
                if (listener != null)
                    listener.onSelect(
                            startHourPicker.getContentByCurrValue() + ":"
                                    + startMinutePicker.getContentByCurrValue(),
                            endHourPicker.getContentByCurrValue() + ":"
                                    + endMinutePicker.getContentByCurrValue());
                // Dismissed whether or not a listener is set.
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_choose);
        initViews();
    }

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

}
