package ru.ralladex.client.android.ui.areas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;
import ru.ralladex.client.core.datamodels.impl.ChatModel;

/**
 * Lists chat members, with at most one row highlighted. The adapter also handles taps on each
 * row's info icon.
 */
public class ChatMembersAdapter extends ArrayAdapter<ChatModel.ChatMember> implements View.OnClickListener {
	private final List<ChatModel.ChatMember> m_members;
	private OnChatMemberListener m_listener;
	/**
	 * -1 means that no row is selected.
	 */
	private int m_selection = -1;
	
	static final class ViewHolder {
        public TextView name;
        public TextView unread;
        public ImageView info;
    }
	
	public ChatMembersAdapter(Context context, List<ChatModel.ChatMember> list) {
        super(context, R.layout.row_chat_member, list);
        // This is the same list the base adapter reads, so setMembers changes what is shown in
        // place.
        this.m_members = list;
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // This a new view we inflate the new layout
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.row_chat_member, null);
            // Now we can fill the layout with the right values
            ViewHolder holder = new ViewHolder();
            holder.name = (TextView)view.findViewById(R.id.id_row_chat_member_name);
            holder.unread = (TextView)view.findViewById(R.id.id_row_chat_member_unread);
            holder.info = (ImageView)view.findViewById(R.id.id_row_chat_member_info);
            // The tapped member is read back from the icon's tag, which is set on every bind.
            holder.info.setOnClickListener(this);
            view.setTag(holder);
        }
        
        ViewHolder holder = (ViewHolder) view.getTag();
        ChatModel.ChatMember data = getItem(position);
        
        // Only private members carry an unread count, and a count of 0 shows nothing.
        if (data instanceof ChatModel.PrivateChatMember) {
        	int unread_cnt = ((ChatModel.PrivateChatMember)data).getUnread();
        	holder.unread.setText(unread_cnt > 0 ? Integer.toString(unread_cnt) : "");
        }
        
        // The info icon shows only on the selected row. INVISIBLE keeps its space, so rows keep
        // the same layout.
        if (position == m_selection) {
        	view.setBackgroundResource(R.drawable.anf0144);
        	holder.info.setVisibility(View.VISIBLE);
        }
        else {
        	view.setBackgroundResource(R.drawable.anf0143);
        	holder.info.setVisibility(View.INVISIBLE);
        }
        
        // The tag is set on every bind because the row may have been reused for another member.
        holder.info.setTag(data);
        
        holder.name.setText(data.name);
        
        return view;
    }

	/**
	 * The list is redrawn only when the position actually changes.
	 */
	public void setSelection(int pos) {
		if (m_selection != pos) {
			m_selection = pos;
			notifyDataSetChanged();
		}
	}

	/**
	 * A null member, or one not in the list, gives -1 and clears the selection.
	 */
	public void setSelection(ChatModel.ChatMember member) {
		setSelection(getPosition(member));
	}

	public void setOnChatMemberListener(OnChatMemberListener listener) {
		m_listener = listener;
	}

	public int getSelection() {
		return m_selection;
	}
	
	/**
	 * The list is swapped on the UI thread so that it never changes while the list view reads it.
	 * The selected index is kept as it is.
	 */
	public synchronized void setMembers(final List<ChatModel.ChatMember> members) {
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				m_members.clear();
				m_members.addAll(members);				
				notifyDataSetChanged();
			}
		});
		
	}

	@Override
	public int getPosition(ChatModel.ChatMember member) {
		// Returns -1 for null without searching. Otherwise the lookup goes by equals through
		// indexOf.
		return member != null ? m_members.indexOf(member) : -1;
	}

	public interface OnChatMemberListener {
		void onShowInformationPressed(ChatModel.ChatMember aMember);
	}

	@Override
	public void onClick(View v) {
		// Does nothing without a listener. Only the info icon is handled.
		if (m_listener != null) {
			ChatModel.ChatMember member = (ChatModel.ChatMember)v.getTag();
			switch (v.getId()) {
				case R.id.id_row_chat_member_info:
					m_listener.onShowInformationPressed(member);
					break;
			}
		}
	}
}
