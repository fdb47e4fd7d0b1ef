/*
 * Turns the tempmodel account graph into model Account objects by building new instances and
 * copying each field through getters and setters. toAccount drives the walk, calling toProfile
 * once and toSource for each source, and toSource calls toEndpoint. None of these steps checks for
 * null, so a missing profile, source list, auth, extra or endpoint makes the conversion throw
 * NullPointerException.
 */
package me.belrora.yoc.account.tempmodel;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.Source;

public class TempDataConverter {

    public static Account toAccount(TempAccount tempAccount) {
        Account account = new Account();
        account.setId(tempAccount.getId());
        account.setAccessToken(tempAccount.getAccessToken());
        account.setUpdated(tempAccount.getUpdated());
        account.setComDomain(tempAccount.getComDomain());
        account.setLoginSrcId(tempAccount.getLoginSrcId());
        account.setMainMsgSrcId(tempAccount.getMainMsgSrcId());
        account.setProfile(toProfile(tempAccount.getProfile()));
        // getFirstLogin unboxes the Boolean, so an account whose firstLogin was never set fails
        // here.
        account.setFirstLogin(tempAccount.getFirstLogin());
        // Filled in the same order as the temp sources; an empty source list gives an empty list,
        // not null.
        List<Source> list = new ArrayList<>();
        for (TempSource s : tempAccount.getSources()) {
            list.add(toSource(s));
        }
        account.setSources(list);
        return account;
    }

    private static Account.Profile toProfile(TempAccount.Profile p) {
        Account.Profile profile = new Account.Profile();
        profile.setName(p.getName());
        profile.setAvatarId(p.getAvatarId());
        profile.setSigAvatar(p.getSigAvatar());
        profile.setSigPromo(p.getSigPromo());
        profile.setCompany(p.getCompany());
        profile.setDepartment(p.getDepartment());
        profile.setJobTitle(p.getJobTitle());
        profile.setPhone(p.getPhone());
        profile.setExtra(p.getExtra());
        profile.setUpdated(p.getUpdated());
        return profile;
    }

    /**
     * Only the fields set below are carried over; the tagFolderMap and valid flag of TempSource
     * are not copied to the new Source.
     */
    private static Source toSource(TempSource s) {
        Source source = new Source();
        Source.Auth auth = new Source.Auth();
        Source.Extra extra = new Source.Extra();

        source.setId(s.getId());
        source.setName(s.getName());
        source.setDescription(s.getDescription());
        source.setType(s.getType());
        source.setDataType(s.getDataType());
        auth.setName(s.getAuth().getName());
        auth.setAlias(s.getAuth().getAlias());
        auth.setType(s.getAuth().getType());
        auth.setAtoken(s.getAuth().getAtoken());
        auth.setRtoken(s.getAuth().getRtoken());
        auth.setPassword(s.getAuth().getPassword());
        source.setAuth(auth);
        source.setEndpoint(toEndpoint(s.getEndpoint()));
        source.setPnEnabled(s.getPnEnabled());
        source.setUpdated(s.getUpdated());
        // Extra is rebuilt with publicEmail as its only field, so s.getExtra() must be non-null.
        extra.setPublicEmail(s.getExtra().isPublicEmail());
        source.setExtra(extra);
        return source;
    }

    /**
     * Both in and out must be non-null. Only in gets the inbox, sent and trash tag names; out
     * copies host, port, protocol and secure alone.
     */
    private static Source.Endpoint toEndpoint(TempSource.Endpoint endpoint) {
        Source.EndpointInfo in = new Source.EndpointInfo();
        Source.EndpointInfo out = new Source.EndpointInfo();
        Source.Endpoint endpoint1 = new Source.Endpoint();
        in.setHost(endpoint.getIn().getHost());
        in.setPort(endpoint.getIn().getPort());
        in.setProtocol(endpoint.getIn().getProtocol());
        in.setSecure(endpoint.getIn().getSecure());
        in.setInboxTagName(endpoint.getIn().getInboxTagName());
        in.setSentTagName(endpoint.getIn().getSentTagName());
        in.setTrashTagName(endpoint.getIn().getTrashTagName());
        out.setHost(endpoint.getOut().getHost());
        out.setPort(endpoint.getOut().getPort());
        out.setProtocol(endpoint.getOut().getProtocol());
        out.setSecure(endpoint.getOut().getSecure());
        endpoint1.setIn(in);
        endpoint1.setOut(out);
        return endpoint1;
    }

}
