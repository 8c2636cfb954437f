/*
 * Feeds a list view with walking steps framed by a start row and a stop row. The constructor pads
 * the step list with an empty WalkStep at each end. getCount and getItem index that padded list,
 * and getView draws the first and last positions as fixed start and stop rows with their own icons
 * and text. Middle rows show the step's instruction and an icon chosen from its action. Each row's
 * views are looked up once and kept in a holder tagged on the recycled view.
 */
package com.ralrevel.android.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.route.WalkStep;
import com.ralrevel.android.R;
import com.ralrevel.android.util.ActionIconMapper;

import java.util.ArrayList;
import java.util.List;

public class BusSegmentAdapter extends BaseAdapter {
	private List<WalkStep> steps = new ArrayList<WalkStep>();
	private Context context;

	/**
	 * A null steps list fails at addAll with NullPointerException, while an empty list still gives
	 * two rows, start and stop.
	 */
	public BusSegmentAdapter(Context context, List<WalkStep> steps) {
		this.context = context;
		// Example: three steps give a count of five, with positions 1 to 3 showing the steps and
		// position 4 the stop row.
		this.steps.add(new WalkStep());
		this.steps.addAll(steps);
		this.steps.add(new WalkStep());
	}

	@Override
	public int getCount() {

		return steps.size();
	}

	@Override
	public Object getItem(int position) {
		return steps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SegmentHolder holder;
		if (convertView == null) {
			holder = new SegmentHolder();
			convertView = View.inflate(context, R.layout.item_bus_segment, null);
			holder.lineName = convertView.findViewById(R.id.bus_line_name);
			holder.dirIcon = convertView.findViewById(R.id.bus_dir_icon);
			holder.dirIconUp = convertView.findViewById(R.id.bus_dir_icon_up);
			holder.dirIconDown = convertView.findViewById(R.id.bus_dir_icon_down);
			holder.splitLine = convertView.findViewById(R.id.bus_seg_split_line);
			convertView.setTag(holder);
		} else {
			holder = (SegmentHolder) convertView.getTag();
		}
		WalkStep step = steps.get(position);
		// The first row ignores its placeholder step. INVISIBLE hides the icon but keeps its space.
		if (position == 0) {
			holder.dirIcon.setImageResource(R.drawable.dir_start);
			holder.lineName.setText(R.string.text_start);
			holder.dirIconUp.setVisibility(View.INVISIBLE);
			holder.dirIconDown.setVisibility(View.VISIBLE);
			holder.splitLine.setVisibility(View.INVISIBLE);
			return convertView;
		}

		if (position == steps.size() - 1) {
			holder.dirIcon.setImageResource(R.drawable.dir_end);
			holder.lineName.setText(R.string.text_stop);
			holder.dirIconUp.setVisibility(View.VISIBLE);
			holder.dirIconDown.setVisibility(View.INVISIBLE);
			holder.splitLine.setVisibility(View.VISIBLE);
			return convertView;
		}
		// A recycled view may come from the start or stop row with parts hidden, so every middle
		// row sets all three back to visible.
		holder.splitLine.setVisibility(View.VISIBLE);
		holder.dirIconUp.setVisibility(View.VISIBLE);
		holder.dirIconDown.setVisibility(View.VISIBLE);

		int dirId = ActionIconMapper.getActionIcon(step.getAction());
		holder.dirIcon.setImageResource(dirId);
		holder.lineName.setText(step.getInstruction());
		return convertView;
	}

	private class SegmentHolder {
		TextView lineName;
		ImageView dirIcon, dirIconUp, dirIconDown;
		ImageView splitLine;

	}

}
