/*
 * Reuses AddTimeActivity's whole payment flow and changes only the title, the shown text, the
 * amount and the order action through four overrides.
 */
package com.welreren.prison.activity;

/**
 * 增加家属: pays for one more family member (perpleFei) through WeChat Pay with order 20, the
 * same way AddTimeActivity pays for time. Started only with the service data and while the
 * service runs.
 */
public class AddFamilyActivity extends AddTimeActivity {

    @Override
    protected String title() {
        return "增加家属";
    }

    @Override
    protected String text() {
        return "当前服务人数:" + user.getYearPeople() + "\n增加一名家属,费用:" + user.getPerpleFei() + "元";
    }

    @Override
    protected float money() {
        return user.getPerpleFei();
    }

    @Override
    protected int action() {
        // A fixed order action, unlike the parent, which chooses between two actions based on
        // canadd.
        return 20;
    }
}
