/*
 * Plain bean with four independent string properties and no validation; any of them stays null
 * unless set, so which ones are filled depends on the direction of the recommendation.
 */
package kd.bos.mservice.abishared.gpt.model;

/**
 * A card suggested for a question, or a question suggested for a card. cardType holds the
 * CardType name (e.g. "metric", "square").
 */
public class RecommendItem {

    private String cardId;
    private String cardName;
    /**
     * A string rather than the enum, matching the cardType text that PromptUtil writes into each
     * card's JSON and asks the model to copy back.
     */
    private String cardType;
    private String questionText;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }
}
