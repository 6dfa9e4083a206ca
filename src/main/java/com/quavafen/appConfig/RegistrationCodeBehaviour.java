/*
 * Three registration-code modes, each with an explicit numeric id from 0 to 2 that getId exposes
 * independently of ordinal.
 */
package com.quavafen.appConfig;

public enum RegistrationCodeBehaviour {
    SILENTLY_REGISTER_FOR_CODE_COMPANY(0),
    REGISTER_WITH_CODE_PROMPT_AND_FALLBACK(1),
    REGISTER_WITH_CODE_PROMPT(2);

    private final int id;

    RegistrationCodeBehaviour(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
}
