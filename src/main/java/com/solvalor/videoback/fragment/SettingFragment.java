/*
 * Settings screen in which each row starts a page. The contact, about and feedback rows open
 * ContactActivity with type set to "contact", "about" or "feedback". The agreement and privacy
 * rows open WebActivity with a title and a url extra, and the update row only shows a toast.
 * initViews sets the title, finds the six rows and registers this fragment as their click
 * listener, so onClick dispatches on the row id.
 */
package com.solvalor.videoback.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvalor.videoback.ContactActivity;
import com.solvalor.videoback.R;
import com.solvalor.videoback.WebActivity;
import com.solvalor.videoback.base.RxBaseFragment;

/**
 * 设置
 */
public class SettingFragment extends RxBaseFragment implements View.OnClickListener {
    TextView titleTv;
    LinearLayout bqll;
    LinearLayout updatell;
    LinearLayout aboutll;
    LinearLayout xieyill;
    LinearLayout zhengcell;
    LinearLayout feedbackll;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public void onClick(View v) {
        // Each case builds its own Intent; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.bq_ll:
                Intent intent = new Intent(getActivity(), ContactActivity.class);
                intent.putExtra("type","contact");
                startActivity(intent);
                break;
            case R.id.update_ll:
                Toast.makeText(getActivity(), "已是最新版本", Toast.LENGTH_SHORT).show();
                break;
            case R.id.about_ll:
                Intent intent1 = new Intent(getActivity(), ContactActivity.class);
                intent1.putExtra("type","about");
                startActivity(intent1);
                break;
            case R.id.xieyi_ll:
                // The agreement and privacy cases differ only in the title and url extras they
                // pass to WebActivity.
                Intent intent2 = new Intent(getActivity(), WebActivity.class);
                intent2.putExtra("title","用户协议");
                intent2.putExtra("url","http://203.0.113.10/videobackxy.html");
                startActivity(intent2);
                break;
            case R.id.zhengce_ll:
                Intent intent3 = new Intent(getActivity(), WebActivity.class);
                intent3.putExtra("title", "隐私政策");
                intent3.putExtra("url", "http://203.0.113.11/yltzc.html");
                startActivity(intent3);
                break;
            case R.id.feedback_ll:
                Intent intent4 = new Intent(getActivity(), ContactActivity.class);
                intent4.putExtra("type","feedback");
                startActivity(intent4);
                break;

        }


    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void initViews() {
        titleTv.setText(R.string.menu_4);
        // Activity.findViewById searches the whole activity window rather than the fragment's own
        // view, so these rows are found only once the fragment's layout is attached to the
        // activity.
        bqll = getActivity().findViewById(R.id.bq_ll);
        updatell = getActivity().findViewById(R.id.update_ll);
        aboutll = getActivity().findViewById(R.id.about_ll);
        xieyill = getActivity().findViewById(R.id.xieyi_ll);
        zhengcell = getActivity().findViewById(R.id.zhengce_ll);
        feedbackll = getActivity().findViewById(R.id.feedback_ll);
        bqll.setOnClickListener(this);
        updatell.setOnClickListener(this);
        aboutll.setOnClickListener(this);
        xieyill.setOnClickListener(this);
        zhengcell.setOnClickListener(this);
        feedbackll.setOnClickListener(this);
    }


}
