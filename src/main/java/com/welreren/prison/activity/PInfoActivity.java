/*
 * Collects the name and area for a new meeting application. onCreate loads the user's profile,
 * whose prison and area fill in the form through update. Tapping the area field offers the
 * prison's areas in a single-choice dialog. The button checks the form and passes a partly filled
 * DMeeting, plus the "sifaid" extra, on to ChooseFamilyActivity. dPrison and dArea are the shared
 * state that update draws and reg reads.
 */
package com.welreren.prison.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DMeeting;
import com.welreren.prison.dto.prison.DArea;
import com.welreren.prison.dto.prison.DPrison;
import com.welreren.prison.dto.user.DUser;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;

public class PInfoActivity extends LoginClosedActivity implements View.OnClickListener {
    private EditText name_edit;
    private TextView edit_prison;
    private TextView edit_area;

    private View reg_btn;
    private DPrison dPrison;
    private DArea dArea;
    private DMeeting dMeeting;
    /**
     * Passed on unchanged to the next screen. It is null when the launching intent has no "sifaid"
     * extra.
     */
    private String sifaid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinfo);
        sifaid = getIntent().getStringExtra("sifaid");

        name_edit = findViewById(R.id.name_edit);
        edit_prison = findViewById(R.id.edit_prison);
        edit_prison.setOnClickListener(this);
        edit_area = findViewById(R.id.edit_area);
        edit_area.setOnClickListener(this);
        reg_btn = findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(this);

        updateProvinces();
    }

    /**
     * Despite its name, this fetches the current user. The name field gets getPname(), dPrison
     * gets the user's prison, and dArea gets the area of that prison whose id equals the user's
     * area id. If no area matches, dArea keeps its previous value.
     */
    private void updateProvinces() {
        Net.get(true, JsonAction.ACTION_USER_INFO, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object object) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        DUser dUser = (DUser) object;
                        name_edit.setText(dUser.getPname());
                        dPrison = dUser.getPrison();
                        if (dPrison != null) {
                            // The loop variable hides the field, which is why the assignment is
                            // qualified with PInfoActivity.this. The break keeps the first area
                            // with a matching id.
                            for (DArea dArea : dPrison.getAreas()) {
                                if (dArea.getId().equals(dUser.getArea().getId())) {
                                    PInfoActivity.this.dArea = dArea;
                                    break;
                                }
                            }
                        }
                        update();
                    }
                });
            }
        }, DUser.class, null, null);
    }


    /**
     * Shows the names of the chosen prison and area, and leaves a field empty when its object is
     * null.
     */
    private void update() {

        if (dPrison == null) {
            edit_prison.setText("");
        } else {
            edit_prison.setText(dPrison.getName());
        }

        if (dArea == null) {
            edit_area.setText("");
        } else {
            edit_area.setText(dArea.getName());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_area:
                // Without a prison there is no area list, so the tap does nothing.
                if (dPrison == null) {
                    return;
                }
                // Builds the dialog's labels and the row to preselect. check stays -1, meaning no
                // row is preselected, unless the current area's name matches a row. With duplicate
                // names the last match wins because the loop never breaks. For example, areas [A,
                // B, C] with B chosen give check = 1.
                String[] areaArray = new String[dPrison.getAreas().size()];
                int check = -1;
                for (int i = 0; i < dPrison.getAreas().size(); i++) {
                    areaArray[i] = dPrison.getAreas().get(i).getName();
                    if (dArea != null) {
                        if (dArea.getName().equals(dPrison.getAreas().get(i).getName())) {
                            check = i;
                        }
                    }
                }

                new AlertDialog.Builder(this).setSingleChoiceItems(areaArray, check, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which indexes the same list the labels came from, so the chosen DArea
                        // object replaces the current one before the fields are redrawn.
                        PInfoActivity.this.dArea = PInfoActivity.this.dPrison.getAreas().get(which);
                        update();
                    }
                }).show();
                break;
            case R.id.reg_btn:
                reg();
                break;
        }
    }

    /**
     * Checks the form in order and stops with a toast at the first failure: first a non-empty
     * name, then a chosen area. Only the name and the area id are set on the DMeeting handed to
     * ChooseFamilyActivity under "meet".
     */
    private void reg() {
        String pname = name_edit.getText().toString();

        if (TextUtils.isEmpty(pname)) {
            ToastUtil.showMessage("请输入姓名");
            return;
        }
        if (dArea == null) {
            ToastUtil.showMessage("请选择所在区域");
            return;
        }
        dMeeting = new DMeeting();
        dMeeting.setPname(pname);
        dMeeting.setAid(dArea.getId());
        Intent intent = new Intent(this, ChooseFamilyActivity.class);
        intent.putExtra("meet", dMeeting);
        intent.putExtra("sifaid", sifaid);
        startActivity(intent);
    }
}
