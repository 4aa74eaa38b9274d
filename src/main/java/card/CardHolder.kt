package card

/**
 * Hands a card to the element tools view; the tools write their edited items back into it.
 */
class CardHolder(val card: Any)
