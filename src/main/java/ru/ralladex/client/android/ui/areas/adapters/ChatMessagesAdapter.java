/*
 * Renders chat messages as author and text rows, colouring the whole message text by chat type.
 * Colours come from arrColors by fixed index, 0 for common, 1 for private, 2 for yell and 3 for
 * any other type, with a built-in colour used when the array is null or too short. setMessages
 * replaces the contents of the list the adapter was built on and then asks the list view to
 * redraw.
 */
package ru.ralladex.client.android.ui.areas.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.ralladex.client.android.R;
import ru.ralladex.client.core.datamodels.impl.ChatModel;
import ru.ralladex.client.core.motor.IDRMotor;

public class ChatMessagesAdapter extends ArrayAdapter<ChatModel.ChatMessage> {
	/**
	 * The same list handed to ArrayAdapter, so changing it here changes what the adapter shows.
	 */
	private final List<ChatModel.ChatMessage> messages;
	private final int[] arrColors;
	
	static final class ViewHolder {
        public TextView author;
        public TextView text;
    }
	
	public ChatMessagesAdapter(Context context, int[] arrColors, List<ChatModel.ChatMessage> list) {
        super(context, R.layout.row_chat_message, list);
        this.arrColors = arrColors;
        this.messages = list;
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // This a new view we inflate the new layout
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.row_chat_message, null);
            // Now we can fill the layout with the right values
            ViewHolder holder = new ViewHolder();
            holder.author = (TextView)view.findViewById(R.id.id_row_chat_message_author);
            holder.text = (TextView)view.findViewById(R.id.id_row_chat_message_text);
            view.setTag(holder);
        }
        
        ViewHolder holder = (ViewHolder) view.getTag();
        ChatModel.ChatMessage data = getItem(position);
        
        IDRMotor.getApplication().getPreferences();
        // A display name, when set, takes precedence over the author's own name.
        holder.author.setText(data.displayName == null ? data.author.name : data.displayName);
        SpannableString ss = new SpannableString(data.message);
        int color = Color.WHITE;
        // White is the fallback default; e.g. a four-entry array supplies its last entry for types
        // other than the three handled below.
        if (arrColors != null && arrColors.length > 3) {
        	color = arrColors[3]; //default
        }
        
        // Each type checks that the array is long enough for its index; e.g. a two-entry array
        // with a YELL message gives Color.RED because index 2 is absent.
        if (data.chatType == ChatModel.ChatType.YELL) {
        	color = Color.RED;
        	if (arrColors != null && arrColors.length > 2) {
            	color = arrColors[2];
            }
        }
        else if(data.chatType == ChatModel.ChatType.PRIVATE) {
        	color = Color.WHITE;
        	if (arrColors != null && arrColors.length > 1) {
            	color = arrColors[1];
            }
        }
        else if(data.chatType == ChatModel.ChatType.COMMON) {
        	color = Color.WHITE;
        	if (arrColors != null && arrColors.length > 0) {
            	color = arrColors[0];
            }
        }
        
        // The span covers the whole message, from 0 to its length.
        ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
        holder.text.setText(ss);
        
        return view;
    }

	/**
	 * Synchronized so two calls cannot interleave their clear and addAll; notifyDataSetChanged
	 * then makes the list view rebind its rows.
	 */
	public synchronized void setMessages(List<ChatModel.ChatMessage> anMessages) {
		messages.clear();
		messages.addAll(anMessages);
		notifyDataSetChanged();
	}
}
