package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.core.network.BaseResponse;
import com.core.network.RetrofitClient;
import com.melnonex.smarklocking.bean.request.ConfigReq;
import com.melnonex.smarklocking.bean.request.LockConfigReq;
import com.melnonex.smarklocking.bean.request.LoginRequestBody;
import com.melnonex.smarklocking.bean.request.SmsRequestBody;
import com.melnonex.smarklocking.bean.response.LockConfigResp;
import com.melnonex.smarklocking.bean.response.LoginResponse;

import org.junit.Test;

import app.network.api.ApiService;
import harness.AppTestBase;

/** The stand-in through the app's own Retrofit interface: SMS login, then a lock config saved and read back. */
public class BackendStandInTest extends AppTestBase {

    @Test
    public void smsLoginThenConfigRoundTrip() {
        ApiService api = RetrofitClient.getInstance().create(ApiService.class);
        String phone = "13700000042";
        String idCode = api.sendSms(new SmsRequestBody(phone)).blockingFirst().getData().getIdCode();
        LoginRequestBody login = new LoginRequestBody();
        login.setPhoneNumber(phone);
        login.setIdCode(idCode);
        login.setDeviceCode("dev-standin-1");
        login.setVerifyCode("000000".equals(smsCode(phone)) ? "111111" : "000000");
        assertEquals(413, (int) api.loginByVerifyCode(login).blockingFirst().getCode());
        login.setVerifyCode(smsCode(phone));
        LoginResponse session = api.loginByVerifyCode(login).blockingFirst().getData();
        assertNotNull(session.getToken());

        ConfigReq config = new ConfigReq();
        LockConfigReq lock = new LockConfigReq();
        lock.setStatus(1);
        lock.setTerminalId(session.getTerminalId());
        lock.setUseTime("45");
        lock.setGoal("70");
        config.setLockConfig(lock);
        assertEquals(200, (int) api.postTerminalBaseConfig("dev-standin-1", session.getToken(), session.getTerminalId(), config).blockingFirst().getCode());
        LockConfigResp read = api.getLockConfig("dev-standin-1", session.getToken(), session.getTerminalId()).blockingFirst().getData();
        assertEquals("45", read.getUseTime());
        assertEquals("70", read.getGoal());

        BaseResponse<LockConfigResp> unknown = api.getLockConfig("dev-standin-1", "no-such-token", session.getTerminalId()).blockingFirst();
        assertEquals(401, (int) unknown.getCode());
    }
}
