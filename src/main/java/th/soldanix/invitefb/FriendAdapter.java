/*
 * Supplies FriendInfo rows to a list view, drawing each friend's picture, name and check mark, and
 * lets the user tick up to eight active friends. Tapping an active row flips its bCheck flag,
 * mirrors the change into WinnerInviteFriendSDK's check state and selection list, and redraws the
 * list. Inactive rows show a disabled check and ignore taps. The adapter keeps the caller's list
 * object, so flag changes made here are visible to the caller.
 */
package th.soldanix.invitefb;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FriendAdapter extends BaseAdapter
{
	String TAG = this.getClass().getSimpleName();
	private ArrayList<FriendInfo> listData = new ArrayList<FriendInfo>();
	private LayoutInflater mInflater;
	Context context;
	
	public class ViewHolder
	{
		FrameLayout mFlGiftbox;
		ImageView mIvImage;
		ImageView mIvCheck;
		TextView mTvName;
	}
	
	ImageLoader imageLoader;
	public FriendAdapter(Context context,ArrayList<FriendInfo> listData)
	{
		this.context = context;
		// One ImageLoader per adapter draws every row's picture.
		imageLoader=new ImageLoader(context);
		this.listData = listData;
		mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public int getCount()
	{
		return listData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position,View convertView, ViewGroup parent)
	{
		// A new holder is made on every call, then thrown away when a recycled view already
		// carries one in its tag.
		ViewHolder viewHolder = new ViewHolder();
		if(convertView == null) 
		{
			// With a null parent, the layout root's own layout parameters are not applied when the
			// row is inflated.
			convertView = mInflater.inflate(R.layout.layout_item_friend, null);		
			
			viewHolder.mFlGiftbox = (FrameLayout)convertView.findViewById(R.id.mRlGiftbox);
			viewHolder.mIvImage = (ImageView)convertView.findViewById(R.id.mIvImage);
			viewHolder.mIvCheck = (ImageView)convertView.findViewById(R.id.mIvCheck);
			viewHolder.mTvName = (TextView)convertView.findViewById(R.id.mTvName);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Only the first row logs its picture URL and the form returned by getImageUrl; the
		// rewritten URL is not displayed.
		if(position == 0)
		{
			Log.e(TAG, "IMAGE URL: "+listData.get(position).strFriendImageUrl);
			Log.e(TAG, "NEW IMAGE URL: "+getImageUrl(listData.get(position).strFriendImageUrl));
		}
		
		//YOU MUST USE THIS,DO NOT CREATE BY YOURSELF
		imageLoader.DisplayImage(listData.get(position).strFriendImageUrl, viewHolder.mIvImage);
		
		viewHolder.mTvName.setText(listData.get(position).strFriendName);
		
		// Every branch sets both the check state and the box background, because a recycled view
		// still carries the previous row's look.
		if(listData.get(position).bActive)
		{
			if(listData.get(position).bCheck)
			{
				viewHolder.mIvCheck.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.mIvCheck.setVisibility(View.GONE);
			}
			
			viewHolder.mIvCheck.setBackgroundResource(R.drawable.img_check);
			viewHolder.mFlGiftbox.setBackgroundResource(R.drawable.friend_image_box);
		}
		else
		{
			viewHolder.mIvCheck.setVisibility(View.VISIBLE);
			viewHolder.mIvCheck.setBackgroundResource(R.drawable.img_check_disable);
			viewHolder.mFlGiftbox.setBackgroundResource(R.drawable.friend_image_box_gray);
		}
		
		// A fresh listener replaces the old one on each bind and captures this row's position.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(listData.get(position).bActive)
				{
					if(listData.get(position).bCheck)
					{
						listData.get(position).bCheck = false;
						WinnerInviteFriendSDK.updateFriendCheck(listData.get(position).strFriendId,false);
						WinnerInviteFriendSDK.removeFriendSelect(listData.get(position).strFriendId);
					}
					else
					{
						Log.e(TAG, "FRIEND SELECT: "+WinnerInviteFriendSDK.listCheckSelectFriend.size());
						// The limit counts the SDK's shared selection list, not this adapter's
						// data. With 8 friends already selected, a ninth tap changes nothing.
						if(WinnerInviteFriendSDK.listCheckSelectFriend.size()<8)
						{
							listData.get(position).bCheck = true;
							WinnerInviteFriendSDK.updateFriendCheck(listData.get(position).strFriendId,true);
							WinnerInviteFriendSDK.addFriendSelect(listData.get(position).strFriendId);
						}
					}
					// Runs after any tap on an active row, even when the limit blocked the change,
					// so the list redraws either way.
					notifyDataSetChanged();
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Keeps only the part after the last "/" and appends it to a fixed prefix. For example,
	 * ".../a/b/pic.jpg" becomes the prefix plus "pic.jpg"; a null URL throws NullPointerException.
	 */
	private String getImageUrl(String strUrl)
	{
		String strBuf = "";
		String strNewUrl = "https://fbcdn-profile-a.akamaihd.net/hprofile-ak-xpf1/";
		
		String[] strArray = strUrl.split("/");
		strBuf = strArray[strArray.length-1].toString();
		
		strNewUrl = strNewUrl+strBuf;
		
		return strNewUrl;
	}
}
