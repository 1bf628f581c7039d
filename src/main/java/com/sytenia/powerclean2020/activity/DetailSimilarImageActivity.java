package com.sytenia.powerclean2020.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.shamanland.fonticon.FontIconDrawable;
import com.sytenia.powerclean2020.R;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import unnamed.CheckedPath;
import unnamed.ImagePagerAdapter;
import unnamed.ImageTapEvent;

/**
 * Full-screen pager over a group of pictures. Toggling a picture's check sends the caller's
 * action with image_intent (the CheckedPath) and image_title_time (echoed back).
 */
public class DetailSimilarImageActivity extends BaseActivity {
    private List<CheckedPath> items;
    private ViewPager pager;
    private TextView titleText;
    private TextView checkView;
    private View titleLayout;
    private String action;
    private String titleTime;
    private boolean showTitle;

    public static void addCallback(Context context, BroadcastReceiver receiver, String action) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    public static void removeCallback(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_similar_image);
        Intent intent = getIntent();
        items = (List<CheckedPath>) intent.getSerializableExtra("image_data");
        if (items == null) {
            items = new ArrayList<CheckedPath>();
        }
        action = intent.getStringExtra("action");
        titleTime = intent.getStringExtra("image_title_time");
        showTitle = intent.getBooleanExtra("isShowTitle", true);
        int position = intent.getIntExtra("image_position", 0);

        titleLayout = findViewById(R.id.detail_title_layout);
        titleText = (TextView) findViewById(R.id.detail_title);
        checkView = (TextView) findViewById(R.id.detail_check);
        ImageView back = (ImageView) findViewById(R.id.font_icon_back);
        back.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        checkView.setVisibility(showTitle && action != null ? View.VISIBLE : View.GONE);
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCheck();
            }
        });

        pager = (ViewPager) findViewById(R.id.detail_pager);
        pager.setAdapter(new ImagePagerAdapter(this, items));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        if (position >= 0 && position < items.size()) {
            pager.setCurrentItem(position, false);
        }
        showPage(pager.getCurrentItem());
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(ImageTapEvent event) {
        titleLayout.setVisibility(titleLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void showPage(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        String count = (position + 1) + "/" + items.size();
        titleText.setText(showTitle && titleTime != null ? titleTime + "  " + count : count);
        checkView.setBackgroundResource(items.get(position).isCheck() ? R.drawable.checked : R.drawable.uncheckedpic);
    }

    private void toggleCheck() {
        int position = pager.getCurrentItem();
        if (position < 0 || position >= items.size()) {
            return;
        }
        CheckedPath item = items.get(position);
        item.setIsCheck(!item.isCheck());
        showPage(position);
        Intent intent = new Intent(action);
        intent.putExtra("image_intent", item);
        intent.putExtra("image_title_time", titleTime);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
