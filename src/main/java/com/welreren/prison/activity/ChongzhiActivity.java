/*
 * Shows the list of recharge cards fetched from the server; tapping one opens CardFeiActivity with
 * a summary text, the card's money and its id.
 */
package com.welreren.prison.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.welreren.prison.R;
import com.welreren.prison.adapter.CardAdapter;
import com.welreren.prison.dto.DCard;
import com.welreren.prison.dto.DCards;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;

import java.util.ArrayList;
import java.util.List;

public class ChongzhiActivity extends LoginClosedActivity {
    private ListView listView;
    /**
     * Empty until the list request returns; it is then replaced by the server's list and handed to
     * the adapter.
     */
    private List<DCard> list = new ArrayList<>();
    private CardAdapter cardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chongzhi);
        listView = findViewById(R.id.message_list);
        cardAdapter = new CardAdapter(this, list, new CardAdapter.OnChongClick() {
            @Override
            public void OnChong(DCard card) {
                Intent intent = new Intent(ChongzhiActivity.this, CardFeiActivity.class);
                // Example: money 100 and zeng 20 give three lines with the face value, the bonus
                // and the description. A zeng of 0 or less drops the bonus line.
                String msg = "面额：" + card.getMoney()+"元\n";
                if (card.getZeng()>0)
                    msg = msg+"赠送金额："+card.getZeng()+"元\n";
                msg = msg+"说明："+card.getContent();
                intent.putExtra("message", msg);
                // CardFeiActivity reads this with getFloatExtra, so it must be stored as a float
                // or the amount reads as 0.
                intent.putExtra("money", card.getMoney());
                intent.putExtra("cardId", card.getId());
                startActivity(intent);
            }
        });
        listView.setAdapter(cardAdapter);
        updateData();
    }
    private void updateData() {
        Net.get(true, JsonAction.ACTION_CHONGZHI_LIST, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object o) {
                DCards ds = (DCards) o;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The new list object is passed to the adapter so both refer to the same
                        // data before the refresh.
                        list = ds.getList();
                        cardAdapter.setList(list);
                        cardAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, DCards.class, null,
                null);
    }
}
