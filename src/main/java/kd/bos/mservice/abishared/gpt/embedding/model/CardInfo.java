/*
 * Bean for a card named in embedded text, with one string per JSON key.
 */
package kd.bos.mservice.abishared.gpt.embedding.model;

/**
 * A card named in an embedded description; JSON keys cardId, cardName and cardType, the same as
 * RecommendItem.
 */
public class CardInfo {
	private String cardId;
	private String cardName;
	/**
	 * Kept as a plain string, with no check that it names an existing CardType constant.
	 */
	private String cardType;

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

	/**
	 * The CardType constant's name().
	 */
	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
}
