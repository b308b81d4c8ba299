package com.priretec.onepass.fido.uaf.protocol;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The FIDO UAF policy of a request: the accepted authenticator combinations (each a list of match
 * criteria that must all be met) and the disallowed authenticators.
 */
public class Policy {
    private MatchCriteria[][] accepted;
    private MatchCriteria[] disallowed;

    public MatchCriteria[][] getAccepted() {
        return accepted;
    }

    public MatchCriteria[] getDisallowed() {
        return disallowed;
    }

    /** Whether the policy accepts anything at all. */
    public boolean isEnabled() {
        return accepted != null && accepted.length > 0;
    }

    /** Every accepted match criteria, in order. */
    public List<MatchCriteria> getMatchCriteriaList() {
        List<MatchCriteria> list = new ArrayList<>();
        if (accepted != null) {
            for (MatchCriteria[] set : accepted) {
                if (set != null) {
                    for (MatchCriteria criteria : set) {
                        if (criteria != null) {
                            list.add(criteria);
                        }
                    }
                }
            }
        }
        return list;
    }

    /** The AAIDs named by the accepted criteria, each once; null when none are named. */
    public String[] getAaids() {
        Set<String> aaids = new LinkedHashSet<>();
        for (MatchCriteria criteria : getMatchCriteriaList()) {
            if (criteria.hasAaids()) {
                aaids.addAll(criteria.getAaid());
            }
        }
        return aaids.isEmpty() ? null : aaids.toArray(new String[0]);
    }

    /**
     * The accepted combinations the given authenticators can meet: for each accepted set whose
     * criteria are all met by some authenticator not disallowed, the matching authenticators.
     */
    public AuthenticatorInfo[][] match(AuthenticatorInfo[] authenticators) {
        List<AuthenticatorInfo[]> result = new ArrayList<>();
        if (accepted == null || authenticators == null) {
            return new AuthenticatorInfo[0][];
        }
        for (MatchCriteria[] set : accepted) {
            if (set == null || set.length == 0) {
                continue;
            }
            AuthenticatorInfo[] chosen = new AuthenticatorInfo[set.length];
            boolean complete = true;
            for (int i = 0; i < set.length && complete; i++) {
                chosen[i] = find(set[i], authenticators);
                complete = chosen[i] != null;
            }
            if (complete) {
                result.add(chosen);
            }
        }
        return result.toArray(new AuthenticatorInfo[0][]);
    }

    private AuthenticatorInfo find(MatchCriteria criteria, AuthenticatorInfo[] authenticators) {
        for (AuthenticatorInfo info : authenticators) {
            if (info != null && matches(criteria, info) && !isDisallowed(info)) {
                return info;
            }
        }
        return null;
    }

    private boolean isDisallowed(AuthenticatorInfo info) {
        if (disallowed == null) {
            return false;
        }
        for (MatchCriteria criteria : disallowed) {
            if (criteria != null && matches(criteria, info)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(MatchCriteria criteria, AuthenticatorInfo info) {
        String aaid = info.getAaid();
        if (criteria.hasAaids() && (aaid == null || !criteria.hasAaid(aaid))) {
            return false;
        }
        if (criteria.getVendorID() != null && (aaid == null || aaid.length() < 4 || !criteria.matchesVendor(aaid))) {
            return false;
        }
        if (criteria.getAuthenticationAlgorithms() != null && info.getAuthenticationAlgorithm() != null
                && !criteria.supportsAuthenticationAlgorithm(info.getAuthenticationAlgorithm())) {
            return false;
        }
        return true;
    }
}
