/*
 * Moves a service worker's profile, work experiences and certificate strings between caller-owned
 * objects, the local UserDao store and the server. selectData loads the store into the caller's
 * lists and user, and uptData writes them back locally. save sends them as an Op.cs_setservant
 * protobuf and repeats the same local writes only when the reply code is 1. Each method replaces
 * the shared dao field with a new UserDao, so the save callback uses whichever dao the latest call
 * set.
 */
package com.eltaro.app.JS.v2.util;

import android.content.Context;
import android.text.TextUtils;

import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.bean.Experience;
import com.eltaro.app.JS.v2.bean.User;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;

import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class ServentInfo {
    UserDao dao;

    /**
     * Fills the caller's lists and user from the database: the lists get the stored experiences
     * and certificates in place of what they held, the user the fields that UserDao.findUser reads.
     */
    public void selectData(Context context, List<String> ls, List<Experience> list, User user) {
        list.clear();
        ls.clear();
        dao = new UserDao(context);
        User u = dao.findUser();
        user.uid = u.uid;
        user.name = u.name;
        user.workage = u.workage;
        user.phone = u.phone;
        user.address = u.address;
        user.selfdesc = u.selfdesc;
        user.avatar = u.avatar;
        user.score = u.score;
        user.volume = u.volume;
        list.addAll(dao.findEx());
        ls.addAll(dao.findCart());
    }

    /**
     * Writes the user and the lists to the local store only, in the same order save uses after a
     * successful reply.
     */
    public void uptData(Context context, List<String> ls, List<Experience> list, User user) {
        dao = new UserDao(context);
        dao.updateTechInfo(user);
        dao.delEx();
        dao.insertEx(list);
        dao.delCart();
        dao.insertCart(ls);
    }

    /**
     * Sends the profile to the server. ls and list must not be null. Work start and end times are
     * "yyyy.MM.dd" strings, as the experiences are stored.
     */
    public void save(final Context context, final User user, final List<String> ls, final List<Experience> list ) {
        dao = new UserDao(context);
        Op.cs_setservant.Builder op = Op.cs_setservant.newBuilder();
        // The uid comes from BaseApplication.UID, not from user.uid.
        String muid = BaseApplication.UID;
        op.setUid(muid);

        // Taglist is cleared and never filled, so no tags are sent; certificates go into calist in
        // list order.
        op.clearTaglist();
        op.clearCalist();
        if (ls.size() > 0) {
            for (int i = 0; i < ls.size(); i++) {
                op.addCalist(ls.get(i));//证书
            }
        }
        Data.worksrd_info.newBuilder();
        // Each experience becomes a worksrd_info with address as the work name and dept as the
        // post, and its dotted start and end dates are converted to epoch seconds by getTime, so a
        // date that fails to parse is sent as 0.
        for (int i = 0; i < list.size(); i++) {
            Data.worksrd_info.Builder  work = Data.worksrd_info.newBuilder();
            work.setWorkname(list.get(i).address);
            work.setPost(list.get(i).dept);
            work.setWorktime(JsV2Hepler.getTime(list.get(i).stime));
            work.setWorktimeend(JsV2Hepler.getTime(list.get(i).etime));
            // Inserting at index i is the same as appending, because i equals the list's current
            // size on each pass.
            op.addWklist( i, work);
        }
        op.setSelfdesc(user.selfdesc);//简介
        // The bank card is set only when the store holds a non-empty one, otherwise the field
        // stays unset.
        String bankCard = new UserDao(context).selectBankCard();
        if(!TextUtils.isEmpty(bankCard)){
            op.setBankcard(bankCard);
        }
        byte[] datas = op.build().toByteArray();
        HttpUtil.request(
                ContantsUtil.SERVANT,
                "post",
                ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.PERSONAGE_INFO, datas), new HttpUtil.CallBack() {
                    @Override
                    public void err(ProBuf proBuf) {
                        UToast.show(context,"失败");
                    }

                    @Override
                    public void callback(ProBuf probuf) {
                        Op.sc_code acode;
                        // A reply that is not an Op.sc_code goes to err; an sc_code with a code
                        // other than 1 shows nothing and changes nothing.
                        if(probuf.getObj() instanceof Op.sc_code){
                            acode = (Op.sc_code) probuf.getObj();
                            System.out.println("返回码" + acode.getReturncode().getReturncode());
                            if (acode.getReturncode().getReturncode() == 1) {
                                UToast.show(context,"成功");
                                // The local store changes only after the server accepts, using the
                                // user and lists as they are when the reply arrives.
                                dao.updateTechInfo(user);
                                dao.delEx();
                                dao.insertEx(list);
                                dao.delCart();
                                dao.insertCart(ls);
                            }
                        }else {
                            err(probuf);
                        }
                    }
                });

    }

}
