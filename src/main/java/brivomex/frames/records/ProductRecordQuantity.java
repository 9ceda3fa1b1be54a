/*
 * Holds one product row for a quantity and margin view. The constructor places eleven display
 * cells in values, with the money figures rounded half-up to precision, and keeps the unrounded
 * arguments in private fields. Tax, purchase rate, type, SKU and HSN/SAC live only in fields, not
 * in values. cessPercent, cog and purchaseCurrency are never set by the constructor, so they stay
 * null until their setters run. Setters touch only the fields, so the visible cells keep their
 * original values.
 */
package brivomex.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProductRecordQuantity extends Record {
	/**
	 * Not shown in the row's cells; read only through getTax.
	 */
	private String tax;
	private String name;
	private String desc;
	private String quantity;
	private String quantitySold;
	private BigDecimal amount;
	private BigDecimal price;
	private String purchaseRate;
	private String uom;
	private BigDecimal cogs;
	private BigDecimal grossMargin;
	private BigDecimal grossMarginPercent;
	/**
	 * The precision used to round the cells. Changing it later does not re-round them.
	 */
	private int precision;
        private String type;
        private String sku;
        private String hsnSac;
	/**
	 * Left null by the constructor and filled only through setCessPercent.
	 */
	private BigDecimal cessPercent;
        /**
         * Separate from cogs and also left null until setCog is called.
         */
        private BigDecimal cog;
        /**
         * Left null by the constructor and filled only through setPurchaseCurrency.
         */
        private String purchaseCurrency;

	public ProductRecordQuantity(Integer id, String name, String desc, String quantity, String quantitySold, BigDecimal amount, BigDecimal price, 
		String uom, BigDecimal cogs, BigDecimal grossMargin, BigDecimal grossMarginPercent, String tax, int precision, String purchaseRate, String type,
                        String sku, String hsnSac) {
		// Each BigDecimal argument must be non-null, since setScale is called on it. For example
		// amount 10.005 at precision 2 shows as 10.01, while the amount field keeps 10.005.
		values = new Object[]{name, desc, quantity, quantitySold, amount.setScale(precision, RoundingMode.HALF_UP), price.setScale(precision, RoundingMode.HALF_UP), 
			uom, cogs.setScale(precision, RoundingMode.HALF_UP), grossMargin.setScale(precision, RoundingMode.HALF_UP), grossMarginPercent.setScale(precision, RoundingMode.HALF_UP),
			""};

		// These are the raw arguments, so getAmount and the others return unrounded values that
		// can differ from the displayed cells.
		this.tax = tax;
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.quantity = quantity;
		this.quantitySold = quantitySold;
		this.amount = amount;
		this.price = price;
		this.uom = uom;
		this.cogs = cogs;
		this.grossMargin = grossMargin;
		this.grossMarginPercent = grossMarginPercent;
		this.precision = precision;
		this.purchaseRate = purchaseRate;
                this.type = type;
                this.sku = sku;
                this.hsnSac = hsnSac;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getQuantitySold() {
		return quantitySold;
	}

	public void setQuantitySold(String quantitySold) {
		this.quantitySold = quantitySold;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	/**
	 * Changes only the field; the amount cell in values stays as first built.
	 */
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public BigDecimal getCogs() {
		return cogs;
	}

	public void setCogs(BigDecimal cogs) {
		this.cogs = cogs;
	}

	public BigDecimal getGrossMargin() {
		return grossMargin;
	}

	public void setGrossMargin(BigDecimal grossMargin) {
		this.grossMargin = grossMargin;
	}

	public BigDecimal getGrossMarginPercent() {
		return grossMarginPercent;
	}

	public void setGrossMarginPercent(BigDecimal grossMarginPercent) {
		this.grossMarginPercent = grossMarginPercent;
	}

	public int getPrecision() {
		return precision;
	}

	/**
	 * Has no effect on values already rounded in the constructor.
	 */
	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public String getPurchaseRate() {
		return purchaseRate;
	}

	public void setPurchaseRate(String purchaseRate) {
		this.purchaseRate = purchaseRate;
	}
        
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public String getHsnSac() {
            return hsnSac;
        }

        public void setHsnSac(String hsnSac) {
            this.hsnSac = hsnSac;
        }

	/**
	 * @return the cessPercent
	 */
	public BigDecimal getCessPercent() {
		return cessPercent;
	}

	/**
	 * @param cessPercent the cessPercent to set
	 */
	public void setCessPercent(BigDecimal cessPercent) {
		this.cessPercent = cessPercent;
	}

        /**
         * @return the cog
         */
        public BigDecimal getCog() {
            return cog;
        }

        /**
         * @param cog the cog to set
         */
        public void setCog(BigDecimal cog) {
            this.cog = cog;
        }

        /**
         * @return the purchaseCurrency
         */
        public String getPurchaseCurrency() {
            return purchaseCurrency;
        }

        /**
         * @param purchaseCurrency the purchaseCurrency to set
         */
        public void setPurchaseCurrency(String purchaseCurrency) {
            this.purchaseCurrency = purchaseCurrency;
        }
}
