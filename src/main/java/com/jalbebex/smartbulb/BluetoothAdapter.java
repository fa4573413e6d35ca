/*
 * Shows a list of DeviceEntry items as rows, each giving the device name and a status notice
 * chosen from the entry's state code. The adapter keeps the caller's list itself rather than a
 * copy, and uses list positions as item ids.
 */
package com.jalbebex.smartbulb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class BluetoothAdapter extends BaseAdapter {
	
	private List<DeviceEntry> list;
	
	public BluetoothAdapter(List<DeviceEntry> list) {
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row from device_list_item and fills it from the entry at this
		// position.
		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list_item, null);
		TextView nameTxt = convertView.findViewById(R.id.name_textView);
		DeviceEntry item = list.get(position);
		nameTxt.setText(item.device.getName());
		
		TextView stateTxt = convertView.findViewById(R.id.state_textView);
		// State codes 11, 5 and 1 each have their own notice. Codes 2 and 12 both show the
		// data-connecting notice, and any other value shows disconnected.
		if(item.state == 11){
			stateTxt.setText(parent.getResources().getString(R.string.notice_device_connected));
		}else if(item.state == 5){
			stateTxt.setText(parent.getResources().getString(R.string.notice_device_media_pairing));
		}else if(item.state == 2){
			stateTxt.setText(parent.getResources().getString(R.string.notice_device_data_connecting));
		}else if(item.state == 1){
			stateTxt.setText(parent.getResources().getString(R.string.notice_device_media_connected));
		}else if(item.state == 12){
			stateTxt.setText(parent.getResources().getString(R.string.notice_device_data_connecting));
		}else{
			stateTxt.setText(parent.getResources().getString(R.string.notice_device_disconnected));
		}

		return convertView;
	}

}
