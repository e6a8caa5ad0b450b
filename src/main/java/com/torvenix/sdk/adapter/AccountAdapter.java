/*
 * Lists the accounts saved in UserStorage, each row showing a username and a delete button. The
 * accounts are read once, when the adapter is built. Deleting a row removes that username's stored
 * entry, drops the row from the in-memory list and redraws, so storage and the list stay in step.
 */
package com.torvenix.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torvenix.sdk.device.Account;
import com.torvenix.sdk.storage.UserStorage;
import com.torvenix.sdk.utils.ResourceUtils;

import java.util.List;

/**
 *  account list adapter
 */
public class AccountAdapter  extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<Account> accounts;

	public AccountAdapter(Context context) {
		this.context = context;
        inflater = LayoutInflater.from(context);
		// The list is read only here, so accounts added to storage later appear only after a new
		// adapter is created.
		accounts = UserStorage.getAllEntries(context);
	}
	
	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return getAccount(position);
	}
	
	public Account getAccount(int position){
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		// A fresh row is inflated on every call, so convertView is never reused and no holder is
		// kept.
		convertView = inflater.inflate(ResourceUtils.getLayoutResource("bm_account_item"),null);
		   
		TextView tvUsername = convertView.findViewById(ResourceUtils.getIdResource("bm_account_username_textView"));
		Button deleteButton = convertView.findViewById(ResourceUtils.getIdResource("bm_account_delet_button"));
		tvUsername.setText(accounts.get(position).getUsername());    	
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storage is updated before the list because the username is read from accounts at
				// position; removing from the list first would shift it and delete another
				// account's entry.
				UserStorage.removeEncodedString(context, accounts.get(position).getUsername());
				accounts.remove(position);
				notifyDataSetChanged();
			}
		});		 	
        return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
