// Stand-in for RongCloud IMKit's conversation screen (io.rong.imkit): the lines of one conversation and a box to send text.
package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imlib.model.Conversation;

public class ConversationActivity extends Activity {
    private Conversation.ConversationType type;
    private String targetId;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type, id and title come from intent extras here, while IMKit's conversation screen
        // reads them from the conversation URI in the intent's data.
        type = Conversation.ConversationType.valueOf(getIntent().getStringExtra("type"));
        targetId = getIntent().getStringExtra("targetId");
        int pad = (int) (12 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        title.setTextSize(18);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);

        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, RongIM.getInstance().getLines(type, targetId));
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        final EditText input = new EditText(this);
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() == 0) return;
                RongIM.getInstance().send(type, targetId, text);
                input.setText("");
                adapter.notifyDataSetChanged();
            }
        });
        bar.addView(send);
        root.addView(bar);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RongIM.getInstance().clearUnread(type, targetId);
        adapter.notifyDataSetChanged();
    }
}
