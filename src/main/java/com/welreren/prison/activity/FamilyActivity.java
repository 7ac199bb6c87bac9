/*
 * Shows the user's family members three to a row with one add slot, and routes the edit, add and
 * delete actions. The list is fetched again in every onResume, so changes made in the add or edit
 * screens show on return. updateView rebuilds all rows from the familys field, and each edit or
 * delete button carries its list position as a tag. Deleting asks for confirmation, then checks
 * the account for arrears. It either opens the payment screen or deletes the member and reloads
 * the list. The user-server record is fetched once in onCreate and kept in user.
 */
package com.welreren.prison.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.dto.family.DFamily;
import com.welreren.prison.dto.family.DFamilys;
import com.welreren.prison.dto.fei.DCheckFei;
import com.welreren.prison.dto.user.DUserServer;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FamilyActivity extends BaseActivity {

    private LinearLayout imageLayout;
    /**
     * Starts empty, so the updateView call in onCreate draws only the add slot until data arrives.
     * Each successful list fetch replaces it.
     */
    private List<DFamily> familys=new ArrayList<>();
    private int index=0;
    private DUserServer user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);
        imageLayout=findViewById(R.id.imageLayout);
        // Draws the empty state at once, before any network response.
        updateView();
        Net.get(true, JsonAction.ACTION_USER_SERVER, this, new JsonCallBack() {
            @Override
            public void onSuccess(final Object responseObject) {
                FamilyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        user=(DUserServer) responseObject;
                    }
                });
            }
        },DUserServer.class,null,null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list every time the screen comes back into view, including after returning
        // from the add or edit screens.
        updateData();
    }

    private void updateData(){
        Net.get(false, JsonAction.ACTION_FAMILY_LIST, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object responseObject) {
                FamilyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DFamilys dFamilys=(DFamilys)responseObject;
                        // A null response leaves the current list and rows unchanged.
                        if (dFamilys!=null){
                            familys=dFamilys.getList();
                            updateView();
                        }
                    }
                });
            }
        },DFamilys.class,null,null);

    }


    // Lays out the family members three per row, with one "add" slot after the last member
    private void updateView() {
        // Old rows are discarded, so no row with outdated position tags remains after the list
        // changes.
        imageLayout.removeAllViews();
        int index=0;
       boolean add=false;
       // Each pass inflates one row and fills the slots at index, index+1 and index+2. A slot past
       // the end of the list becomes the add button if none has been placed yet; otherwise it is
       // made invisible, which keeps its space in the row. The loop repeats while members remain
       // or no add slot exists. With 3 members, the first row is full and a second row holds the
       // add button and two blanks. With 0 members, one row holds add and two blanks. With 4
       // members, the second row holds member 4, add and a blank.
       do {
           View view = getLayoutInflater().inflate(R.layout.family_item, null);

           TextView relation1 = view.findViewById(R.id.r1);
           TextView relation2 = view.findViewById(R.id.r2);
           TextView relation3 = view.findViewById(R.id.r3);
           View layout1=view.findViewById(R.id.layout1);
           View layout2=view.findViewById(R.id.layout2);
           View layout3=view.findViewById(R.id.layout3);
           TextView name1=view.findViewById(R.id.name1);
           TextView name2=view.findViewById(R.id.name2);
           TextView name3=view.findViewById(R.id.name3);
           View add1=view.findViewById(R.id.add1);
           View add2=view.findViewById(R.id.add2);
           View add3=view.findViewById(R.id.add3);
           View edit1=view.findViewById(R.id.edit1);
           View edit2=view.findViewById(R.id.edit2);
           View edit3=view.findViewById(R.id.edit3);
           View delete1=view.findViewById(R.id.delete1);
           View delete2=view.findViewById(R.id.delete2);
           View delete3=view.findViewById(R.id.delete3);
           if (index < familys.size()) {
               relation1.setText(familys.get(index).getRelation());
               name1.setText(familys.get(index).getName());
               edit1.setOnClickListener(editClickListener);
               // The tag is the list position that editClickListener and deleteClickListener read
               // back to find this member.
               edit1.setTag(index);
               delete1.setOnClickListener(deleteClickListener);
               delete1.setTag(index);
           } else {
               if (!add) {
                   add=true;
                   // Only the add view stays visible in this slot; the name, relation and
                   // edit/delete controls are hidden.
                   relation1.setVisibility(View.GONE);
                   name1.setVisibility(View.GONE);
                   add1.setVisibility(View.VISIBLE);
                   edit1.setVisibility(View.GONE);
                   delete1.setVisibility(View.GONE);
                   add1.setOnClickListener(addClickListener);
               } else {
                   //放空
                   layout1.setVisibility(View.INVISIBLE);
               }
           }
           index ++;
           if (index < familys.size()) {
               relation2.setText(familys.get(index).getRelation());
               name2.setText(familys.get(index).getName());
               edit2.setOnClickListener(editClickListener);
               edit2.setTag(index);
               delete2.setOnClickListener(deleteClickListener);
               delete2.setTag(index);
           } else {
               if (!add) {
                   add=true;
                   relation2.setVisibility(View.GONE);
                   name2.setVisibility(View.GONE);
                   add2.setVisibility(View.VISIBLE);
                   edit2.setVisibility(View.GONE);
                   delete2.setVisibility(View.GONE);
                   add2.setOnClickListener(addClickListener);
               } else {
                   //放空
                   layout2.setVisibility(View.INVISIBLE);
               }
           }
           index ++;
           if (index < familys.size()) {
               relation3.setText(familys.get(index).getRelation());
               name3.setText(familys.get(index).getName());
               edit3.setOnClickListener(editClickListener);
               edit3.setTag(index);
               delete3.setOnClickListener(deleteClickListener);
               delete3.setTag(index);
           } else {
               if (!add) {
                   add=true;
                   relation3.setVisibility(View.GONE);
                   name3.setVisibility(View.GONE);
                   add3.setVisibility(View.VISIBLE);
                   edit3.setVisibility(View.GONE);
                   delete3.setVisibility(View.GONE);
                   add3.setOnClickListener(addClickListener);
               } else {
                   //放空
                    layout3.setVisibility(View.INVISIBLE);
               }
           }
           imageLayout.addView(view);
           index ++;
       }while (index<familys.size()||!add);
    }

    private View.OnClickListener editClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens RegActivity4 with the tagged member and isFamily set to true. The position
            // refers to the familys list the row was built from.
            if (view.getTag()!=null){
                int index=(int)view.getTag();
                Intent intent=new Intent(FamilyActivity.this, RegActivity4.class);
                intent.putExtra("family",familys.get(index));
                intent.putExtra("isFamily",true);
               startActivity(intent);
            }

        }
    };
    private View.OnClickListener deleteClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag()!=null){
                // Declared final so the nested dialog and network callbacks can use the position.
                final int index=(int)view.getTag();
                new android.app.AlertDialog.Builder(FamilyActivity.this).setTitle("确认删除?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //删除
                                Net.get(true, JsonAction.ACTION_CHECK_QIANFEI, FamilyActivity.this, new JsonCallBack() {
                                    @Override
                                    public void onSuccess(final Object data) {
                                        DCheckFei checkFei=(DCheckFei)data;
                                        // The member is deleted only when isPay() is false. When
                                        // it is true, the user is sent to QianFeiActivity, with
                                        // the amount both in the message text and as the money
                                        // extra.
                                        if (checkFei.isPay()){
                                            Intent intent=new Intent(FamilyActivity.this,QianFeiActivity.class);
                                            intent.putExtra("message","您的账户已欠费,欠费金额:"+checkFei.getMoney()+",缴纳欠费后才可以删除此信息");
                                            intent.putExtra("money",checkFei.getMoney());
                                            startActivity(intent);
                                        }else {
                                            // The id of the member at the tagged position selects
                                            // what to delete. On success, the list is fetched
                                            // again, which rebuilds every row and its tags.
                                            Net.delete(true, JsonAction.ACTION_FAMILY_DELETE, FamilyActivity.this, new JsonCallBack() {
                                                @Override
                                                public void onSuccess(Object data) {
                                                    FamilyActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.showMessage("删除成功");
                                                            updateData();
                                                        }
                                                    });
                                                }
                                            },DResponse.class,familys.get(index).getId());
                                        }
                                    }
                                },DCheckFei.class,null,null);

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond the dialog closing on its own.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

            }
        }
    };
    private View.OnClickListener addClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Adding starts from RegActivityFamilyPhone with a new, empty DFamily and isFamily set
            // to true.
            Intent intent=new Intent(FamilyActivity.this,RegActivityFamilyPhone.class);
            intent.putExtra("family",new DFamily());
            intent.putExtra("isFamily",true);
            startActivity(intent);
        }
    };

}
