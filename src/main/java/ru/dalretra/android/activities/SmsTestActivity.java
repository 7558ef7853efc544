package ru.dalretra.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ru.dalretra.android.R;
import ru.dalretra.android.controlaouth.DalreTraAPI;
import ru.dalretra.android.sms.SMSService;
import ru.dalretra.android.support.Profile;
import ru.dalretra.android.tableobjects.SMS;

public class SmsTestActivity extends Activity implements View.OnClickListener {
    protected EditText sender;
    protected EditText body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_test_activity);

        Profile.reload();
        // Profile is reloaded before sync so the sync runs with the current profile.
        DalreTraAPI.sync(null);

        sender = (EditText) findViewById(R.id.sms_sender);
        body = (EditText) findViewById(R.id.sms_text);

        // Default sample SMS, used when the launching intent has no extras.
        sender.setText("kaspigold");
        body.setText("Покупка: 7040т Доступно: 27 338,08т Детали: BARNALEY BAR Подробнее на www.kaspi.kz/bank");

        Bundle extra = getIntent().getExtras();
        if (extra!=null) {
            // Extras replace the defaults; a missing key yields null text.
            sender.setText(extra.getString("sms_sender"));
            body.setText(extra.getString("sms_body"));
        }

        findViewById(R.id.parseSMS).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void doTest() {
        SMS sms = new SMS();
        sms.text = body.getText().toString();
        sms.sender = sender.getText().toString();
        Intent intent = new Intent(this, SMSService.class);
        // SMSService reads the SMS under this exact extra key.
        intent.putExtra("ru.dalretra.SMSService.sms", sms);
        startService(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parseSMS:
                doTest();
                break;
        }
    }
}
