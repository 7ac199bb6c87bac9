/*
 * Lets the user pick one prisoner from a list passed in the starting intent, then hands the choice
 * on in one of two modes. The intent supplies a signup object, an edit flag and the prisoner list.
 * Taps keep a single entry checked and reveal the confirm button. In edit mode the chosen perid,
 * or an empty string when skipped, goes back to the caller as the activity result; otherwise the
 * perid, or null when skipped, is written into the signup object, which is then passed to
 * RegActivity3.
 */
package com.welreren.prison.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welreren.prison.R;
import com.welreren.prison.adapter.PrisonerAdapter;
import com.welreren.prison.dto.DSignup;
import com.welreren.prison.dto.prisoner.DPrisoner;
import com.welreren.prison.dto.prisoner.DPrisoners;

import java.util.ArrayList;
import java.util.List;

public class RegActivityChoosePrisoner extends LoginClosedActivity implements View.OnClickListener{
    private DSignup dSignup;
    private List<DPrisoner> list = new ArrayList<>();
    private ListView listView;
    private PrisonerAdapter prisonerAdapter;
    private View reg_btn;
    /**
     * True when started to change an existing choice; it decides between returning a result and
     * continuing the signup flow.
     */
    private boolean edit;
    private View jump_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dSignup = (DSignup) getIntent().getSerializableExtra("signup");
        edit = getIntent().getBooleanExtra("edit",false);
        DPrisoners dPrisoners = (DPrisoners) getIntent().getSerializableExtra("list");
        // The list from the intent replaces the empty one created at field initialisation, and the
        // adapter is given this same list, so check flags set on it show in the rows.
        list = dPrisoners.getList();
        setContentView(R.layout.activity_reg_choose_prisoner);
        reg_btn = findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(this);
        jump_btn = findViewById(R.id.jump_btn);
        jump_btn.setOnClickListener(this);
        // Kept hidden until an item is tapped, so a confirm always finds a checked entry.
        reg_btn.setVisibility(View.INVISIBLE);
        listView = findViewById(R.id.message_list);
        prisonerAdapter = new PrisonerAdapter(this,list);
        listView.setAdapter(prisonerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag before setting the tapped one keeps at most one prisoner
                // checked; tapping row 2 after row 0 leaves only row 2 set.
                for (DPrisoner dPrisoner:list) {
                    dPrisoner.setCheck(false);
                }
                list.get(position).setCheck(true);
                prisonerAdapter.setList(list);
                prisonerAdapter.notifyDataSetChanged();
                reg_btn.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reg_btn:
            {
                String id = "";
                // Stops at the first checked entry; under the single-selection rule above it is
                // the only one.
                for (DPrisoner dPrisoner:list) {
                    if(dPrisoner.isCheck()){
                        if(edit){
                            id = dPrisoner.getPerid();
                        }else{
                            dSignup.setPerid(dPrisoner.getPerid());
                        }
                        break;
                    }
                }
                if(edit){
                    Intent intent = new Intent();
                    intent.putExtra("perid",id);
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    Intent intent = new Intent(this,RegActivity3.class);
                    intent.putExtra("signup",dSignup);
                    startActivity(intent);
                }
            }
            break;
            case R.id.jump_btn:{
                if(edit){
                    Intent intent = new Intent();
                    // An empty perid tells the caller that no prisoner was chosen.
                    intent.putExtra("perid","");
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    dSignup.setPerid(null);
                    Intent intent = new Intent(this, RegActivity3.class);
                    intent.putExtra("signup", dSignup);
                    startActivity(intent);
                }
            }
            break;
        }
    }

}
