// Stand-in for the host's workbench card.
package com.kingdee.abi.workbench.model.gpt;

import java.util.ArrayList;
import java.util.List;

/**
 * A card of a workbench, built on one data source, with the tables the user created on it.
 */
public class WorkbenchCard {

    private final String id;
    private final String name;
    private final CardType cardType;
    private List<SourceTable> userCreated = new ArrayList<>();

    public WorkbenchCard(String id, String name, CardType cardType) {
        this.id = id;
        this.name = name;
        this.cardType = cardType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Null when the stored type is unknown. */
    public CardType getCardType() {
        return cardType;
    }

    /** The live list. */
    public List<SourceTable> getUserCreated() {
        return userCreated;
    }

    public void setUserCreated(List<SourceTable> userCreated) {
        this.userCreated = userCreated;
    }
}
