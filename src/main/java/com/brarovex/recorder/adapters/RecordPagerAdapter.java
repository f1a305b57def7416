/*
 * Supplies a two-page pager. Page 0 is a RecordFragment seeded with the elapsed time and recording
 * state passed to the constructor, and page 1 is a ListenFragment. Each page gets its tab title
 * from mContext.
 */
package com.brarovex.recorder.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brarovex.recorder.R;
import com.brarovex.recorder.fragments.ListenFragment;
import com.brarovex.recorder.fragments.RecordFragment;

public class RecordPagerAdapter extends FragmentStatePagerAdapter {

	Context mContext;
	private long mElapsedTime;
	private String mRecordingState;

	public RecordPagerAdapter(FragmentManager fm, Context context, long elapsedTime, String recordingState) {
		super(fm);
		this.mContext = context;
		this.mElapsedTime = elapsedTime;
		this.mRecordingState = recordingState;
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 1 falls through to the record page. The state pager may rebuild
		// fragments, and a rebuilt RecordFragment gets the same constructor-time values.
		if (position == 1) {
			return new ListenFragment();
		} else {
			return RecordFragment.newInstance(mElapsedTime, mRecordingState);
		}
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
			case 0:
				return mContext.getString(R.string.tab_title_record);
			case 1:
				return mContext.getString(R.string.tab_title_listen);
			default:
				// An out-of-range position gets an empty title instead of an exception.
				return "";
		}
	}
}
