/*
 * Lets the user pick which relatives join a meeting request before moving on to FuzhuActivity, and
 * finishes at once if no DMeeting extra is given. Loading is chained: the current user's info
 * arrives first, then the family list, whose endpoint depends on the stored jizhong flag. Only
 * then is the grid drawn, because its first cell shows the user. Tapping a relative toggles its id
 * in checkIds, or in checkUIds for people added by ID card number, and every change redraws the
 * whole grid. On confirmation both lists are written into the meeting and passed on together with
 * sifaid.
 */
package com.welreren.prison.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DMeeting;
import com.welreren.prison.dto.family.DFamily;
import com.welreren.prison.dto.family.DFamilys;
import com.welreren.prison.dto.user.DUser;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.SharePreferenceUtil;
import com.welreren.prison.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChooseFamilyActivity extends LoginClosedActivity implements View.OnClickListener {
    private View add_card_layout, addcard, reg_btn;
    private LinearLayout imageLayout;
    private EditText card_edit;
    private DMeeting dMeeting;
    private List<DFamily> familys = new ArrayList<>();
    /**
     * checkIds holds ids of listed relatives and checkUIds ids of people found by ID card. Clicks
     * toggle an id, so each id appears at most once in its list.
     */
    private List<String> checkIds = new ArrayList<>(), checkUIds = new ArrayList<>();
    /**
     * Index into familys of the middle cell of the row being built; that row's cells show entries
     * index-1, index and index+1.
     */
    private int index = 0;

    private String sifaid = "";
    private DUser dUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dMeeting = (DMeeting) getIntent().getSerializableExtra("meet");
        sifaid = getIntent().getStringExtra("sifaid");
        if (dMeeting == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_choose_family);
        card_edit = findViewById(R.id.card_edit);
        imageLayout = findViewById(R.id.imageLayout);
        add_card_layout = findViewById(R.id.add_card_layout);
        // Adding relatives by ID card is offered only when the jizhong flag is set.
        if (SharePreferenceUtil.getJizhong())
            add_card_layout.setVisibility(View.VISIBLE);
        else
            add_card_layout.setVisibility(View.GONE);
        addcard = findViewById(R.id.addcard);
        addcard.setOnClickListener(this);
        reg_btn = findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(this);
        // Starts the load chain; the grid is not drawn until both requests return.
        updateMyInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateMyInfo() {
        Net.get(true, JsonAction.ACTION_USER_INFO, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dUser = (DUser) o;
                        // The family list is requested only after dUser is set, because updateView
                        // reads it for the first cell.
                        updateData();
                    }
                });
            }
        }, DUser.class, null, null);
    }

    private void updateData() {
        // Both branches parse the same DFamilys reply and differ only in the action used. A null
        // reply leaves the grid as it was.
        if (SharePreferenceUtil.getJizhong()) {
            Net.get(false, JsonAction.ACTION_FAMILY_LIST, this, new JsonCallBack() {
                @Override
                public void onSuccess(Object o) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DFamilys dFamilys = (DFamilys) o;
                            if (dFamilys != null) {
                                familys = dFamilys.getList();
                                updateView();
                            }
                        }
                    });
                }
            }, DFamilys.class, null, null);
        } else {
            Net.get(false, JsonAction.ACTION_FAMILY_LIST_FENSAN, this, new JsonCallBack() {
                @Override
                public void onSuccess(Object o) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DFamilys dFamilys = (DFamilys) o;
                            if (dFamilys != null) {
                                familys = dFamilys.getList();
                                updateView();
                            }
                        }
                    });
                }
            }, DFamilys.class, null, null);
        }
    }

    private void updateView() {
        // Rebuilds every row from scratch, so the checkmarks always mirror checkIds and checkUIds.
        imageLayout.removeAllViews();
        index = 0;
        // Each row holds three cells and the current user takes the first slot, so n relatives
        // need (n+1)/3 rows, rounded up. Example with 4 relatives: row one shows the user, 0 and
        // 1. Index becomes 3 and row two shows 2, 3 and a hidden cell. Index 6 is not below 5, so
        // the loop stops. With no relatives the do-while still draws one row holding only the
        // user.
        do {
            View cview = getLayoutInflater().inflate(R.layout.choose_family_item, null);
            TextView r1 = cview.findViewById(R.id.r1), r2 = cview.findViewById(R.id.r2), r3 = cview.findViewById(R.id.r3);
            View l1 = cview.findViewById(R.id.layout1), l2 = cview.findViewById(R.id.layout2), l3 = cview.findViewById(R.id.layout3);
            TextView name1 = cview.findViewById(R.id.name1), name2 = cview.findViewById(R.id.name2), name3 = cview.findViewById(R.id.name3);
            View check1 = cview.findViewById(R.id.check1), check2 = cview.findViewById(R.id.check2), check3 = cview.findViewById(R.id.check3);

            // index-1 is -1 only on the first row. There the cell shows the current user, always
            // checked and with no listener or tag, so the user cannot be deselected.
            if (index - 1 < familys.size()) {
                if (index - 1 == -1) {
                    r1.setText(dUser.getRelation());
                    name1.setText(dUser.getName());
                    check1.setVisibility(View.VISIBLE);
                } else {
                    r1.setText(familys.get(index - 1).getRelation());
                    name1.setText(familys.get(index - 1).getName());
                    // The tag stores the position in familys that onClick uses to find the entry.
                    l1.setOnClickListener(this);
                    l1.setTag(index - 1);
                    // The id is looked up in both lists, so an entry shows as checked whichever
                    // list holds it.
                    if (checkIds.contains(familys.get(index - 1).getId()) || checkUIds.contains(familys.get(index - 1).getId()))
                        check1.setVisibility(View.VISIBLE);
                    else
                        check1.setVisibility(View.INVISIBLE);
                }
            } else
                l1.setVisibility(View.INVISIBLE);

            if (index < familys.size()) {
                r2.setText(familys.get(index).getRelation());
                name2.setText(familys.get(index).getName());
                l2.setOnClickListener(this);
                l2.setTag(index);
                if (checkIds.contains(familys.get(index).getId()) || checkUIds.contains(familys.get(index).getId()))
                    check2.setVisibility(View.VISIBLE);
                else
                    check2.setVisibility(View.INVISIBLE);
            } else
                l2.setVisibility(View.INVISIBLE);

            if (index + 1 < familys.size()) {
                r3.setText(familys.get(index + 1).getRelation());
                name3.setText(familys.get(index + 1).getName());
                l3.setOnClickListener(this);
                l3.setTag(index + 1);
                if (checkIds.contains(familys.get(index + 1).getId()) || checkUIds.contains(familys.get(index + 1).getId()))
                    check3.setVisibility(View.VISIBLE);
                else
                    check3.setVisibility(View.INVISIBLE);
            } else
                l3.setVisibility(View.INVISIBLE);

            imageLayout.addView(cview);
            index += 3;
        } while (index < familys.size() + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addcard:
                // The number is checked on the device before any lookup is sent.
                String card = card_edit.getText().toString();
                if (TextUtils.isEmpty(card)) {
                    ToastUtil.showMessage("请输入身份证号");
                    return;
                }
                if (card.length() != 15 && card.length() != 18) {
                    ToastUtil.showMessage("身份证号码长度应该为15位或18位");
                    return;
                }
                // c collects the part that must be all digits. For an 18-character number that is
                // its first 17 characters, since the last one may differ. For a 15-character
                // number it is the number with 19 inserted after the sixth character, which is all
                // digits only if the original was.
                String c = "";
                if (card.length() == 18)
                    c = card.substring(0, 17);
                else if (card.length() == 15)
                    c = card.substring(0, 6) + "19" + card.substring(6, 15);
                if (!isStrNum(c) && card.length() == 15) {
                    ToastUtil.showMessage("身份证15位号码都应为数字");
                    return;
                }
                if (!isStrNum(c) && card.length() == 18) {
                    ToastUtil.showMessage("18位号码除最后一位外,都应为数字");
                    return;
                }
                // The raw input, not c, is sent as the lookup parameter.
                Net.get(true, JsonAction.ACTION_FIND_BY_CARD, this, new JsonCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DUser d = (DUser) o;
                                if (d != null && !TextUtils.isEmpty(d.getId())) {
                                    // An id of error marks a rejection, and the message to show
                                    // then travels in the card field.
                                    if ("error".equals(d.getId())) {
                                        ToastUtil.showMessage(d.getCard());
                                        return;
                                    }
                                    // A found person joins the grid as an entry with isUser set,
                                    // so clicks on it toggle checkUIds. Nothing stops the same
                                    // person being added twice.
                                    DFamily dFamily = new DFamily();
                                    dFamily.setId(d.getId());
                                    dFamily.setName(d.getName());
                                    dFamily.setRelation(d.getRelation());
                                    dFamily.setUser(true);
                                    familys.add(dFamily);
                                    updateView();
                                } else
                                    ToastUtil.showMessage("沒有找到此家属信息");
                            }
                        });
                    }
                }, DUser.class, card, null);
                // The field is cleared right after the request is sent, before its reply arrives.
                card_edit.setText("");
                break;
            case R.id.reg_btn:
                // Going on with nobody selected is blocked only when the jizhong flag is off and
                // dUser is a longtime user. People in checkUIds do not count toward this check.
                if (!SharePreferenceUtil.getJizhong() && checkIds.isEmpty() && dUser.isLongtime()) {
                    ToastUtil.showMessage("请选择需要审核的家属");
                    return;
                }
                // This screen is not finished here, so the user can come back and change the
                // choice.
                dMeeting.setFids(checkIds);
                dMeeting.setUids(checkUIds);
                Intent intent = new Intent(ChooseFamilyActivity.this, FuzhuActivity.class);
                intent.putExtra("meet", dMeeting);
                intent.putExtra("sifaid", sifaid);
                startActivity(intent);
                break;
            default:
                // Only grid cells for family entries carry a tag; the user's own cell and the
                // buttons have none.
                if (v.getTag() != null) {
                    int tag = (int) v.getTag();
                    DFamily dFamily = familys.get(tag);
                    // isUser picks which list to toggle. remove is called with the String id, so
                    // it removes by value rather than by position.
                    if (dFamily.isUser()) {
                        if (checkUIds.contains(dFamily.getId()))
                            checkUIds.remove(dFamily.getId());
                        else
                            checkUIds.add(dFamily.getId());
                    } else {
                        if (checkIds.contains(dFamily.getId()))
                            checkIds.remove(dFamily.getId());
                        else
                            checkIds.add(dFamily.getId());
                    }
                    updateView();
                }
                break;
        }
    }

    private static boolean isStrNum(String str) {
        // The pattern must match the whole string; an empty string also passes.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
}
