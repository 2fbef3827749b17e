/*
 * Groups a terminal id, product code and application id with a product-enabled flag held as a
 * String, plus boolean flags for cash, credit card, debit, cheque and printer. The constructor
 * copies each argument into the public field of the same name.
 */
package com.zenderio.mobile.android.tioclient.ui.bills.data;

public class Status {
	public String TerminalId;
	public String ProductCode;
	public String ApplicationId;
	public String IsProductEnabled;
	public boolean IsCashEnabled;
	public boolean IsCreditCardEnabled;
	public boolean IsDebitEnabled;
	public boolean IsChequeEnabled;
	public boolean IsPrinterEnabled;

	public Status(String TerminalId, String ProductCode, String ApplicationId, String IsProductEnabled, boolean IsCashEnabled, boolean IsCreditCardEnabled,
			boolean IsDebitEnabled, boolean IsChequeEnabled, boolean IsPrinterEnabled) {
		this.TerminalId = TerminalId;
		this.ProductCode = ProductCode;
		this.ApplicationId = ApplicationId;
		this.IsProductEnabled = IsProductEnabled;
		this.IsCashEnabled = IsCashEnabled;
		this.IsCreditCardEnabled = IsCreditCardEnabled;
		this.IsDebitEnabled = IsDebitEnabled;
		this.IsChequeEnabled = IsChequeEnabled;
		this.IsPrinterEnabled = IsPrinterEnabled;
	}
}
