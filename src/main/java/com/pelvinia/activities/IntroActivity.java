package com.pelvinia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.pelvinia.R;
import com.pelvinia.fragments.IntroPagerFragment;

public class IntroActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int NUMBER_OF_PAGES = 5;

    private Context mContext;
    private ViewPager viewPager;
    private Button btnGetStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        mContext = IntroActivity.this;
        initialize();
    }

    private void initialize() {
        viewPager = (ViewPager) findViewById(R.id.intro_viewPager);
        btnGetStarted = (Button) findViewById(R.id.intro_btnGetStarted);
        viewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
        btnGetStarted.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.intro_btnGetStarted:
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    private class IntroPagerAdapter extends FragmentStatePagerAdapter {

        IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return IntroPagerFragment.newInstance("" + (position + 1));
        }

        @Override
        public int getCount() {
            return NUMBER_OF_PAGES;
        }
    }
}
