/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model;

import java.util.Date;
import java.util.List;

public class VoidItem extends BaseModel {
	private String ticketId;
	private String itemId;
	private String menuItemId;
	private String modifierId;
	private String menuItemName;
	private String voidReason;
	private Double unitPrice;
	private Double quantity;
	private Double taxAmount;
	private Double totalPrice;
	private boolean itemWasted;
	private boolean modifier;
	private Date voidDate;
	private String printerGroup;
	private User voidByUser;
	private Terminal terminal;
	private String cashDrawerId;
	private List<VoidItem> voidModifiers;

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getMenuItemId() {
		return menuItemId;
	}

	public void setMenuItemId(String menuItemId) {
		this.menuItemId = menuItemId;
	}

	public String getModifierId() {
		return modifierId;
	}

	public void setModifierId(String modifierId) {
		this.modifierId = modifierId;
	}

	public String getMenuItemName() {
		return menuItemName;
	}

	public void setMenuItemName(String menuItemName) {
		this.menuItemName = menuItemName;
	}

	public String getVoidReason() {
		return voidReason;
	}

	public void setVoidReason(String voidReason) {
		this.voidReason = voidReason;
	}

	public Double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(Double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public Double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(Double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public Double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public boolean isItemWasted() {
		return itemWasted;
	}

	public void setItemWasted(boolean itemWasted) {
		this.itemWasted = itemWasted;
	}

	public boolean isModifier() {
		return modifier;
	}

	public void setModifier(boolean modifier) {
		this.modifier = modifier;
	}

	public Date getVoidDate() {
		return voidDate;
	}

	public void setVoidDate(Date voidDate) {
		this.voidDate = voidDate;
	}

	public String getPrinterGroup() {
		return printerGroup;
	}

	public void setPrinterGroup(String printerGroup) {
		this.printerGroup = printerGroup;
	}

	public User getVoidByUser() {
		return voidByUser;
	}

	public void setVoidByUser(User voidByUser) {
		this.voidByUser = voidByUser;
	}

	public Terminal getTerminal() {
		return terminal;
	}

	public void setTerminal(Terminal terminal) {
		this.terminal = terminal;
	}

	public String getCashDrawerId() {
		return cashDrawerId;
	}

	public void setCashDrawerId(String cashDrawerId) {
		this.cashDrawerId = cashDrawerId;
	}

	public List<VoidItem> getVoidModifiers() {
		return voidModifiers;
	}

	public void setVoidModifiers(List<VoidItem> voidModifiers) {
		this.voidModifiers = voidModifiers;
	}
}
