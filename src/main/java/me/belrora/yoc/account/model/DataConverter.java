/*
 * Converts the server SDK's API entity objects into the account model. buildAccount copies the
 * scalar fields, converts the profile through buildProfile and each source through buildSources,
 * which in turn uses buildEndpoint. Each call creates new model objects and copies values field by
 * field.
 */
package me.belrora.yoc.account.model;

import java.util.ArrayList;
import java.util.List;

public class DataConverter {

    /**
     * Sources are converted in the API's order and passed in through setSources, which also stores
     * them in the account's MutableValue. The API account must carry a profile and a source list,
     * since both are dereferenced.
     */
    public static Account buildAccount(me.belrora.yoc.support.serversdk.api.entity.Account api) {
        Account result = new Account();
        result.setId(api.getId());
        result.setAccessToken(api.getAccessToken());
        result.setSbAtoken(api.getSBAtoken());
        result.setUpdated(api.getUpdated());
        result.setComDomain(api.getCompanyDomain());
        result.setLoginSrcId(api.getLoginSourceId());
        result.setMainMsgSrcId(api.getMainMessageSourceId());
        result.setFirstLogin(api.isFirstLogin());
        result.setProfile(buildProfile(api.getProfile()));
        List<Source> sources = new ArrayList<>();
        for (me.belrora.yoc.support.serversdk.api.entity.Source source : api.getSources()) {
            sources.add(buildSources(source));
        }
        result.setSources(sources);
        return result;
    }

    public static Account.Profile buildProfile(me.belrora.yoc.support.serversdk.api.entity.Account.Profile api) {
        Account.Profile result = new Account.Profile();
        result.setName(api.getName());
        result.setAvatarId(api.getAvatarId());
        result.setSigAvatar(api.showsSignatureAvatar());
        result.setSigPromo(api.showsSignaturePromo());
        result.setCompany(api.getCompany());
        result.setDepartment(api.getDepartment());
        result.setJobTitle(api.getJobTitle());
        result.setPhone(api.getPhone());
        result.setExtra(api.getExtra());
        result.setUpdated(api.getUpdated());
        return result;
    }

    /**
     * A missing endpoint maps to null; otherwise both the incoming and outgoing sides must be
     * present. Only the incoming side copies the inbox, sent and trash tag names; the outgoing
     * side gets just host, port, protocol and secure.
     */
    public static Source.Endpoint buildEndpoint(me.belrora.yoc.support.serversdk.api.entity.Source.Endpoint api) {
        if (api == null) {
            return null;
        }
        Source.Endpoint result = new Source.Endpoint();
        Source.EndpointInfo in = new Source.EndpointInfo();
        Source.EndpointInfo out = new Source.EndpointInfo();
        in.setHost(api.getIn().getHost());
        in.setPort(api.getIn().getPort());
        in.setProtocol(api.getIn().getProtocol());
        in.setSecure(api.getIn().getSecure());
        in.setInboxTagName(api.getIn().getInboxTagName());
        in.setSentTagName(api.getIn().getSentTagName());
        in.setTrashTagName(api.getIn().getTrashTagName());

        out.setHost(api.getOut().getHost());
        out.setPort(api.getOut().getPort());
        out.setProtocol(api.getOut().getProtocol());
        out.setSecure(api.getOut().getSecure());

        result.setIn(in);
        result.setOut(out);
        result.setUpdated(api.getUpdated());
        return result;
    }

    public static Source buildSources(me.belrora.yoc.support.serversdk.api.entity.Source api) {
        Source result = new Source();
        // The API source's auth must be non-null, because all seven auth fields are read from it.
        Source.Auth auth = new Source.Auth();
        Source.Extra extra = new Source.Extra();
        result.setId(api.getId());
        result.setName(api.getName());
        result.setDescription(api.getDescription());
        result.setType(api.getType());
        result.setDataType(api.getDataType());
        auth.setName(api.getAuth().getName());
        auth.setAlias(api.getAuth().getAlias());
        auth.setType(api.getAuth().getType());
        auth.setAtoken(api.getAuth().getAtoken());
        auth.setRtoken(api.getAuth().getRtoken());
        auth.setPassword(api.getAuth().getPassword());
        auth.setUpdated(api.getAuth().getUpdated());

        result.setAuth(auth);
        // The endpoint can become null here when the API source has none.
        result.setEndpoint(buildEndpoint(api.getEndpoint()));
        result.setPnEnabled(api.isPnEnabled());
        result.setUpdated(api.getUpdated());
        // Compared against Boolean.TRUE, so if the getter yields null, publicEmail becomes false.
        extra.setPublicEmail(Boolean.TRUE == api.isPublicEmail());
        result.setExtra(extra);
        return result;
    }
}
