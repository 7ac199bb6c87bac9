/*
 * Lets the user pick a province and then a city from a list loaded at start, then posts the chosen
 * names and fills the list view with the DSifa entries returned. The order matters: dProvinces
 * must arrive before the province picker opens, a province must be chosen before the city picker
 * opens, and the lookup runs only once a city is set. Choosing a province clears the city, so
 * dCity always belongs to dProvince. A QR scan can also open PInfoActivity directly when the
 * scanned text has the expected prefix.
 */
package com.welreren.prison.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.adapter.SifaAdapter;
import com.welreren.prison.dto.prison.DCity;
import com.welreren.prison.dto.prison.DProvince;
import com.welreren.prison.dto.prison.DProvinces;
import com.welreren.prison.dto.sifa.DSifa;
import com.welreren.prison.dto.sifa.DSifas;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;

import java.util.ArrayList;

public class SifaActivity extends LoginClosedActivity implements View.OnClickListener{

	private static final int REQUEST_QR = 10;
	private View qr_btn;
	private ListView listView;
	private SifaAdapter sifaAdapter;
	private ArrayList<DSifa> sifas = new ArrayList<>();
	private TextView edit_city;
	private DCity dCity;
	private DProvinces dProvinces;
	private DProvince dProvince;
	private TextView edit_province;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the scan request are handled; the id is whatever follows the last "/",
		// so a result ending in "/abc" passes "abc".
		if (resultCode == RESULT_OK && requestCode == REQUEST_QR) {
			String result = data.getStringExtra("result");
			if (result.startsWith("http://huayiyuntong/scan/sifa/")) {
				String sifaid = result.substring(result.lastIndexOf("/")+1);

				Intent pInfoIntent = new Intent(this, PInfoActivity.class);
				pInfoIntent.putExtra("sifaid", sifaid);
				startActivity(pInfoIntent);
			}else{
			    ToastUtil.showMessage("二维码不正确");
            }
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sifa);

		edit_city = findViewById(R.id.edit_city);
		edit_city.setOnClickListener(this);
		edit_province = findViewById(R.id.edit_province);
		edit_province.setOnClickListener(this);


		listView = findViewById(R.id.message_list);
		sifaAdapter = new SifaAdapter(this,sifas);
		listView.setAdapter(sifaAdapter);

		qr_btn = findViewById(R.id.qr_btn);
		qr_btn.setOnClickListener(this);
		
		updateProvinces();
	}

	/**
	 * Only stores the data; nothing is shown until the user opens the province picker.
	 */
	private void updateProvinces(){

		Net.get(true, JsonAction.ACTION_SIFA_LIST, this, new JsonCallBack() {
			@Override
			public void onSuccess(Object responseObject) {
				runOnUiThread(new Runnable() {
					public void run() {
						// UI里的一个异步调用方法
						dProvinces = (DProvinces)responseObject;
					}
				});
			}

		}, DProvinces.class, null, null);
	}
    /**
     * Refreshes both labels and, once a city is chosen, requests that city's entries. dProvince is
     * not null here when dCity is set, because choosing a province resets dCity and the city
     * picker needs a province.
     */
    private void update() {
        if (dProvince == null) {
            edit_province.setText("");
        } else {
            edit_province.setText(dProvince.getProvinceName());
        }

        if (dCity == null) {
            edit_city.setText("");
            return;
        }
        edit_city.setText(dCity.getCitysName());

        DSifa dSifa = new DSifa();
        dSifa.setProvince(dProvince.getProvinceName());
        dSifa.setCity(dCity.getCitysName());

        Net.post(true, JsonAction.ACTION_GET_SIFA, SifaActivity.this, dSifa, new JsonCallBack() {
            @Override
            public void onSuccess(Object responseObject) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // UI里的一个异步调用方法
                        DSifas dSifas = (DSifas)responseObject;
                        // The server list replaces the field and the adapter's list, so old
                        // entries disappear.
                        sifas = dSifas.getListdata();

                        sifaAdapter.setList(sifas);
                        sifaAdapter.notifyDataSetChanged();

                    }
                });
            }

        }, DSifas.class, null);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_city:
			{
				if(dProvince==null){
					return;
				}

                // pre is the index of the current city, matched by name, so the dialog opens with
                // it checked; -1 leaves nothing checked.
                String[] cities = new String[dProvince.getCitys().size()];
                int pre = -1;
                for(int i=0;i<dProvince.getCitys().size();i++){
                    cities[i] = dProvince.getCitys().get(i).getCitysName();
					if (dCity!=null && dCity.getCitysName().equals(dProvince.getCitys().get(i).getCitysName())) {
						pre = i;
					}
                }
                AlertDialog.Builder adGenderDialog = new AlertDialog.Builder(SifaActivity.this)
                        .setSingleChoiceItems(cities, pre, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dCity = dProvince.getCitys().get(which);

                                update();
                            }
                        });
                adGenderDialog.show();
			}
			break;
		case R.id.edit_province:
            {
                // provinces are loaded asynchronously
                if(dProvinces==null){
                    return;
                }
                String[] provinces = new String[dProvinces.getProvinces().size()];
                int pre = -1;
                for(int i=0;i<dProvinces.getProvinces().size();i++){
                    provinces[i] = dProvinces.getProvinces().get(i).getProvinceName();
					if (dProvince!=null && dProvince.getProvinceName().equals(dProvinces.getProvinces().get(i).getProvinceName())) {
						pre = i;
					}
                }
                AlertDialog.Builder adGenderDialog = new AlertDialog.Builder(SifaActivity.this)
                        .setSingleChoiceItems(provinces, pre, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dProvince = dProvinces.getProvinces().get(which);
                                // The previous city belongs to the old province, so it is cleared;
                                // update() then blanks the city label and skips the lookup.
                                dCity = null;
                                update();
                            }
                        });
                adGenderDialog.show();
            }

			break;
		case R.id.qr_btn:
				Intent intent = new Intent(this, ScanCodeActivity.class);
				// The scan result comes back in onActivityResult under REQUEST_QR.
				startActivityForResult(intent, REQUEST_QR);
			break;

		default:
			break;
		}
	}

}
