/*
 * Keeps the current account and a login history keyed by game account id in a private file. The
 * first getInstance call that passes a non-null Context loads the file once. setCurrentAccount,
 * saveAccount and deleteAccount change the in-memory map and rewrite the whole file. Records are
 * stored as toJsonString output in a JSON object, which is Base64-encoded and then AES-encrypted
 * as hex; loading reverses these steps.
 */
package com.branelin.sdk.login.account;

import android.content.Context;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.encrypt.AESUtil;
import com.valderia.core.utils.encrypt.Base64;
import com.valderia.core.utils.io.FileUtils;
import com.valderia.core.utils.text.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class CommonAccountManager {

    /**
     * Stays null until initialisation reaches it; while null, saveToFile returns false and nothing
     * is written.
     */
    protected String PATH = null;
    static CommonAccountManager instance;
    private final String AcccountFileName = ".a.pt";//存储账号信息文件名字
    private String myPrivateKey = null;

    /**
     * Keyed by getGameAccountId; putting an existing id replaces that account.
     */
    private LinkedHashMap<String, CommonAccount> accountHistroyMap = new LinkedHashMap<String, CommonAccount>();
    private CommonAccount currentAccount = null;

    private void initHistroyAccount(Context context) {
        // Unlocked fast path; the check is repeated inside the lock before loading.
        if(hadInitHistroy) {
            return;
        }

        // A null context leaves the flag unset, so a later call with a real context still loads
        // the file.
        if(context == null) {
            return;
        }
        synchronized (AcccountFileName) {
            if(hadInitHistroy) {
                return;
            }
            try {
                //获取key
                myPrivateKey = getKey(context);
                PATH = context.getFilesDir().getAbsolutePath() + File.separator + AcccountFileName;
                loadFromFile();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Set even when key or file loading threw, so a failed load is not retried for the
            // life of the instance.
            hadInitHistroy = true;
        }
    }

    Boolean hadInitHistroy = false;



    /**
     * Every call, including later ones, passes its context on to initHistroyAccount, which returns
     * at once after the first successful initialisation.
     */
    public static CommonAccountManager getInstance(Context context){
        if (instance != null){
            instance.initHistroyAccount(context);
            return instance;
        }
        synchronized (CommonAccountManager.class){
            if (instance != null){
                instance.initHistroyAccount(context);
                return instance;
            }
            instance = new CommonAccountManager();
            instance.initHistroyAccount(context);
            return instance;
        }
    }

    private CommonAccountManager() {
    }

    //note: 设置当前账号后，一定要记得存储到账号列表里
    public void setCurrentAccount(CommonAccount currentAccount, boolean saveAccount) {
        // Publishes the account id as the analytics global param account_id, or removes it for
        // null. When saveAccount is true the history ends up holding only this account, because
        // saveAccount clears it first.
        this.currentAccount = currentAccount;
        if(currentAccount!=null){
            JMData.setGlobalParam("account_id", currentAccount.getGameAccountId());
        }else{
            JMData.removeGlobalParam("account_id");
        }
        if(saveAccount){
            saveAccount(currentAccount);
        }
    }

    public CommonAccount getCurrentAccount(){
        return this.currentAccount;
    }

    //historyMap 里面的信息从文件里加载出来的
    private boolean loadFromFile() {
        // A missing file gives a null stream and the method returns true with nothing loaded.
        FileUtils.makeDirs(PATH);
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(PATH);
        } catch (FileNotFoundException e) {

        }
        boolean shouldResave= false;
        if(stream != null) {
            try {
                String outJson = FileUtils.readFileAsString(stream);
                // Decryption comes first and Base64 decoding second, mirroring saveToFile. Any
                // failure here returns false and leaves the map unchanged.
                outJson = AESUtil.decryptAesEcbP5_128_hex(myPrivateKey, outJson);
                outJson = Base64.decode(outJson, "UTF-8");
                JSONObject data = new JSONObject(outJson);
                //已有账号时需要重新存储
                if(accountHistroyMap.size() > 0) {
                    // Entries added before loading finished are merged with the file's entries and
                    // rewritten after the stream is closed.
                    shouldResave = true;
                }
                Iterator<String> keys = data.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    String dataString = JsonUtil.getString(data,key,null);

                    try {
                        // Each value is the toJsonString text for one account, keyed by game
                        // account id.
                        CommonAccount simpleAccount = CommonAccount.parseStoreInfo(dataString);
                        accountHistroyMap.put(key, simpleAccount);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        continue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(shouldResave) {
                saveToFile();
            }
        }
        return true;
    }

    //note: 该方法存储账号信息的时候会清理改文件里的其他信息
    protected boolean saveToFile() {
        // Opening a FileOutputStream truncates the file, so the whole map is rewritten each time.
        if(PATH == null){
            return false;
        }
        FileUtils.makeDirs(PATH);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(PATH);
        } catch (Exception ex) {

        }
        if(stream != null) {
            try {
                JSONObject data = new JSONObject();
                for (String userName : accountHistroyMap.keySet()) {

                    // A null map value throws here, and the write is then abandoned and false is
                    // returned.
                    data.put(userName, accountHistroyMap.get(userName).toJsonString());
                }

                //打码
                String encodeJsonStr = data.toString();
                String outJson = Base64.encode(encodeJsonStr, "UTF-8");
                //加密
                outJson = AESUtil.encryptAesEcbP5_128_hex(myPrivateKey, outJson);

                //写入文件
                FileUtils.writeStringToFile(stream, outJson);
            } catch (Exception e) {
                e.printStackTrace();
                return  false;
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        return false;
    }

    //存储一个账号，并且会自动删除多余的账号
    public boolean saveAccount(CommonAccount simpleAccount) {
        // Clears the map and deletes the file before the put, so after this call the file holds
        // only this one account.
        cleanHistroyAccount();
        try {
            accountHistroyMap.put(simpleAccount.getGameAccountId(), simpleAccount);
            boolean resultboolean = saveToFile();
            return resultboolean;
        } catch (Throwable e) {
        }
        return false;
    }

    public boolean deleteAccount(CommonAccount simpleAccount) {
        try {
            // A null argument throws inside the try and returns false; an unknown id still
            // rewrites the file.
            accountHistroyMap.remove(simpleAccount.getGameAccountId());
            boolean resultboolean =  saveToFile();
            return resultboolean;
        } catch (Exception e) {
            return false;
        }
    }


    public CommonAccount getLastAccount() {
        // The list is sorted oldest first, so the last element has the latest lastLoginTime.
        List<CommonAccount> orderedAccounts = getOrderedLoginHistroy();
        if (orderedAccounts.size() > 0) {
            return orderedAccounts.get(orderedAccounts.size() - 1);
        }
        return null;
    }

    public int getHistroyAccountLen() {
        return accountHistroyMap.size();
    }

    /**
     * Writes an empty record and then deletes the file. This returns true even when the write or
     * the delete did not happen.
     */
    public boolean cleanHistroyAccount() {
        accountHistroyMap.clear();
        saveToFile();
        if(PATH !=null) {
            File eqFile = new File(PATH);//删除文件
            try {
                if (eqFile.exists()) {
                    if (eqFile.isFile()) {
                        eqFile.delete();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return true;
    }




    /**
     * Sorts a copy in ascending lastLoginTime. Collections.sort is stable, so equal times keep the
     * map's insertion order. Example: times 5, 9, 5 give the first 5, the second 5, then 9.
     */
    public List<CommonAccount> getOrderedLoginHistroy() {
        List<CommonAccount> orderedList = new ArrayList<CommonAccount>();
        orderedList.addAll(accountHistroyMap.values());
        Collections.sort(orderedList,new Comparator<CommonAccount>() {
            @Override
            public int compare(CommonAccount o1, CommonAccount o2) {
                if(o1.getLastLoginTime() > o2.getLastLoginTime()){
                    return 1;
                }else if(o1.getLastLoginTime() < o2.getLastLoginTime()){
                    return -1;
                }else{
                    return 0;
                }
            }
        });
        return orderedList;
    }














    /**
     * Ignores the context and returns the same key every time; loadFromFile and saveToFile both
     * depend on it, so a different key makes the existing file fail to load.
     */
    private String getKey(Context context) {
        String key = "YOUR_AES_KEY_16B";
        return key;
    }

}
