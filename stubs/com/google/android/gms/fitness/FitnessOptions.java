/*
 * Stand-in for Google Fit's FitnessOptions (play-services-fitness is not served by any registry):
 * the data types to access, as a sign-in extension whose scopes the real GoogleSignIn checks.
 */
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FitnessOptions implements GoogleSignInOptionsExtension {
    private final Set<String> scopes;

    private FitnessOptions(Set<String> scopes) {
        this.scopes = scopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getExtensionType() {
        return FITNESS;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("scopes", new ArrayList<>(scopes));
        return bundle;
    }

    @Override
    public List<Scope> getImpliedScopes() {
        List<Scope> impliedScopes = new ArrayList<>();
        for (String scope : scopes) {
            impliedScopes.add(new Scope(scope));
        }
        return impliedScopes;
    }

    public static final class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();

        /**
         * Only read access is known here, so every type asks for its read scope.
         */
        public Builder addDataType(DataType dataType, int accessType) {
            // The accessType argument is ignored, unlike Google Fit, where ACCESS_WRITE also asks
            // for the type's write scope.
            scopes.add(dataType.getReadScope());
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(scopes);
        }
    }
}
