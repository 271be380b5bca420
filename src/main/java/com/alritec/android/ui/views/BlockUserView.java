/*
 * Compound view that inflates its own layout and shows an underlined block or unblock link with an
 * icon; setBlocked switches both text and icon to match one boolean state.
 */
package com.alritec.android.ui.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritec.android.R;

public class BlockUserView extends RelativeLayout {
	
	RelativeLayout layout;
	private final ImageView blockIv;
	private final TextView blockTv;
		
	public BlockUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflate(context, R.layout.block_user_view, this);

		layout = (RelativeLayout) findViewById(R.id.block_user_view);
		blockIv = (ImageView) findViewById(R.id.blockIv);
		blockTv = (TextView) findViewById(R.id.blockTv);
	}
	
	public void setBlocked(boolean blocked) {
		if (blocked) {
			// The link names the action available now: a blocked user is offered Unblock and any
			// other user Block, with the verb in bold via Html.fromHtml.
			blockTv.setText(Html.fromHtml("<u><b>Unblock</b> this user</u>"));
			blockIv.setImageResource(R.drawable.block_icon);
		} else {
			blockTv.setText(Html.fromHtml("<u><b>Block</b> this user</u>"));			
			blockIv.setImageResource(R.drawable.blocked_icon);				
		}
	}

}
