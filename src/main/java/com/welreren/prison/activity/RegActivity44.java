/*
 * Lets the user pick a relation type and then a specific relation within that type, for one of
 * three records passed in the launching intent: a new signup, the user being edited, or a family
 * member being edited. onCreate works out the mode from the intent extras and closes the screen if
 * the matching record is missing. In edit modes it also preselects the stored type and relation.
 * Two single-choice dialogs write the shared fields oRelationType and oStr, and update() copies
 * them into the two text views. reg() writes both values into the record and opens RegActivity5
 * with it.
 */
package com.welreren.prison.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DSignup;
import com.welreren.prison.dto.family.DFamily;
import com.welreren.prison.dto.prison.DRelation;
import com.welreren.prison.dto.user.DUser;
import com.welreren.prison.util.RelationUtil;
import com.welreren.prison.util.ToastUtil;

public class RegActivity44 extends LoginClosedActivity implements View.OnClickListener {

    /**
     * Display-only fields; tapping either one opens its selection dialog in onClick.
     */
    private TextView edit_relationType, edit_relation;

    private ImageView title_image;
    private View reg_btn;


    /**
     * After onCreate completes, only the record for the current mode is set and the other two stay
     * null.
     */
    private DSignup dSignup;
    private DUser dUser;
    /**
     * Entry from RelationUtil.LIST, or null when nothing is chosen yet or the stored type name
     * matches no entry.
     */
    private DRelation oRelationType;
    /**
     * Chosen relation from oRelationType's list; an empty string means none is chosen.
     */
    private String oStr = "";

    private boolean isEdit = false;

    private DFamily oFamily;
    private boolean isFamily = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg44);

        isEdit = getIntent().getBooleanExtra("edit", false);
        isFamily = getIntent().getBooleanExtra("isFamily", false);

        // A family record is only ever edited, so the family flag forces edit mode.
        if (isFamily) {
            isEdit = true;
        }
        // Each mode needs its own serialized extra; without it the activity finishes and returns
        // before any view is looked up or given a listener.
        if (isEdit) {
            if (isFamily) {
                oFamily = (DFamily) getIntent().getSerializableExtra("family");
                if (oFamily == null) {
                    finish();
                    return;
                }
            } else {
                dUser = (DUser) getIntent().getSerializableExtra("user");
                if (dUser == null) {
                    finish();
                    return;
                }
            }
        } else {
            dSignup = (DSignup) getIntent().getSerializableExtra("signup");
            if (dSignup == null) {
                finish();
                return;
            }
        }


        title_image = findViewById(R.id.title_image);
        edit_relationType = findViewById(R.id.edit_relationType);
        edit_relationType.setOnClickListener(this);
        edit_relation = findViewById(R.id.edit_relation);
        edit_relation.setOnClickListener(this);

        reg_btn = findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(this);

        // In signup mode nothing is preselected, so both fields stay as the layout defines them.
        if (isEdit) {
            title_image.setImageResource(R.drawable.ic_setting);

            if (isFamily) {
                if (TextUtils.isEmpty(oFamily.getHeadimage())) {
                    // The stored type is matched to a RelationUtil.LIST entry by name. If nothing
                    // matches, oRelationType stays null, so the stored relation is still shown but
                    // its dialog will not open.
                    for (DRelation oR : RelationUtil.LIST) {
                        if (oR.getName().equals(oFamily.getRelationType())) {
                            oRelationType = oR;
                            break;
                        }
                    }
                    oStr = oFamily.getRelation();
                } else {
                    for (DRelation oR : RelationUtil.LIST) {
                        if (oR.getName().equals(oFamily.getRelationType())) {
                            oRelationType = oR;
                            break;
                        }
                    }
                    oStr = oFamily.getRelation();
                }
            } else {
                for (DRelation oR : RelationUtil.LIST) {
                    if (oR.getName().equals(dUser.getRelationType())) {
                        oRelationType = oR;
                        break;
                    }
                }
                oStr = dUser.getRelation();
            }
            update();
        }
    }

    /**
     * Clears the type text when no type is selected, so the view never shows a stale name.
     */
    private void update() {
        if (oRelationType != null) {
            edit_relationType.setText(oRelationType.getName());
        } else {
            edit_relationType.setText("");
        }
        edit_relation.setText(oStr);
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.edit_relationType: {
                // Builds the names array and records the index of the current type so the dialog
                // shows it checked. For example, if the current type is the third entry, po
                // becomes 2; with no match po stays -1 and nothing is checked.
                final String[] lists = new String[RelationUtil.LIST.size()];
                int po = -1;
                for (int i = 0; i < RelationUtil.LIST.size(); i++) {
                    lists[i] = RelationUtil.LIST.get(i).getName();
                    if (oRelationType != null) {
                        if (oRelationType.getName().equals(RelationUtil.LIST.get(i).getName())) {
                            po = i;
                        }
                    }
                }
                new AlertDialog.Builder(this)
                        .setSingleChoiceItems(lists, po, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                oRelationType = RelationUtil.LIST.get(which);
                                // The old relation belonged to the previous type's list, so a new
                                // type clears it and the user must pick again.
                                oStr = "";
                                update();
                            }
                        })
                        .show
                                ();
                break;
            }
            case R.id.edit_relation: {
                // The relation choices come from the selected type, so the tap is ignored until a
                // type is chosen.
                if (oRelationType == null) {
                    return;
                }
                final String[] lists = new String[oRelationType.getList().size()];
                int p = -1;
                for (int i = 0; i < oRelationType.getList().size(); i++) {
                    lists[i] = (oRelationType.getList().get(i));
                    // The null check guards against a record whose stored relation is null; p
                    // stays -1 when the stored relation is not in the list.
                    if (oStr != null && oStr.equals(oRelationType.getList().get(i))) {
                        p = i;
                    }
                }
                new AlertDialog.Builder(this)
                        .setSingleChoiceItems(lists, p, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                oStr = oRelationType.getList().get(which);
                                update();
                            }
                        })
                        .show
                                ();
                break;
            }
            case R.id.reg_btn:
                reg();
                break;
        }
    }

    /**
     * Passes the updated record on to RegActivity5, using the same extras that started this screen
     * in that mode.
     */
    private void editHead() {
        if (isFamily) {
            Intent i = new Intent(this, RegActivity5.class);
            i.putExtra("family", oFamily);
            i.putExtra("isFamily", true);
            startActivity(i);
        } else {
            Intent i = new Intent(this, RegActivity5.class);
            i.putExtra("user", dUser);
            i.putExtra("edit", true);
            startActivity(i);
        }
    }

    /**
     * Both selections must be present. They are written to the record, or in signup mode to the
     * signup, before moving on to RegActivity5.
     */
    private void reg() {
        // The type is checked first, so a missing type is reported even when the relation is also
        // empty.
        if (oRelationType == null) {
            ToastUtil.showMessage("请选择关系类型");
            return;
        }
        if (TextUtils.isEmpty(oStr)) {
            ToastUtil.showMessage("请选择关系");
            return;
        }
        // In edit modes the record object held by this activity is changed in place and then sent
        // on as an extra.
        if (isEdit) {
            if (isFamily) {
                oFamily.setRelationType(oRelationType.getName());
                oFamily.setRelation(oStr);
                editHead();
            } else {
                dUser.setRelationType(oRelationType.getName());
                dUser.setRelation(oStr);
                editHead();
            }
        } else {
            // A new signup carries the relation fields forward to the next registration step.
            dSignup.setRelationType(oRelationType.getName());
            dSignup.setRelation(oStr);
            Intent intent5 = new Intent(this, RegActivity5.class);
            intent5.putExtra("signup", dSignup);
            startActivity(intent5);
        }
    }


}
