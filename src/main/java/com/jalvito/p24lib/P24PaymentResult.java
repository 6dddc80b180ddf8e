/*
 * Serializable outcome of a payment, read back through P24.getPaymentResult. It holds the session
 * id, the order ids, the amount, the currency and a status. Only the OK status counts as success;
 * any other status, and a null one, counts as failure. The nested enum maps numeric result codes
 * to statuses with descriptions, and any unlisted code maps to UNKNOWN.
 */
package com.jalvito.p24lib;

import java.io.Serializable;

public class P24PaymentResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sessionId;
	private int orderId;
	/**
	 * orderId and orderIdFull have separate setters, so setting one leaves the other unchanged.
	 */
	private long orderIdFull;
	private P24PaymentResultStatus status;
	private int amount;
	private String currency;

	public boolean isOk() {
		// Calling equals on the constant makes a null status return false instead of throwing.
		return P24PaymentResultStatus.OK.equals(status);

	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setStatus(P24PaymentResultStatus status) {
		this.status = status;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getOrderId() {
		return orderId;
	}

	public P24PaymentResultStatus getStatus() {
		return status;
	}

	public int getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public String getStatusMessage() {
		// Returns an empty string rather than null when no status has been set.
		return status != null ? status.description : "";
	}

	public long getOrderIdFull() {
		return orderIdFull;
	}

	public void setOrderIdFull(long orderIdFull) {
		this.orderIdFull = orderIdFull;
	}

	/**
	 * Statusy transakcji Przelew24
	 */
	public enum P24PaymentResultStatus {

		/**
		 * OK uses code 200, and each ERR constant uses its own number. All codes, including
		 * UNKNOWN's -1, are distinct.
		 */
		OK(200, "OK"), ERR00(0, "Nieprawidłowe wywołanie skryptu."), ERR01(1, "Nie uzyskano od sklepu potwierdzenia odebrania odpowiedzi autoryzacyjnej."), ERR02(2, "Nie uzyskano odpowiedzi autoryzacyjnej."), ERR03(3, "To zapytanie było już przetwarzane."), ERR04(4, "Zapytanie autoryzacyjne niekompletne lub niepoprawne."), ERR05(5, "Nie udało się odczytać konfiguracji sklepu internetowego."), ERR06(6, "Nieudany zapis zapytania autoryzacyjnego."), ERR07(7, "Inna osoba dokonuje płatności."), ERR08(8, "Nieustalony status połączenia ze sklepem."), ERR09(9, "Przekroczono dozwoloną liczbę poprawek danych."), ERR10(10, "Nieprawidłowa kwota transakcji!"), ERR49(49, "Zbyt wysoki wynik oceny ryzyka transakcji."), ERR51(51, "Nieprawidłowe wywołanie strony."), ERR52(52, "Błędna informacja zwrotna o sesji!"), ERR53(53, "Błąd transakcji !"), ERR54(54, "Niezgodność kwoty transakcji!"), ERR55(55, "Nieprawidłowy kod odpowiedzi!"), ERR56(56, "Nieprawidłowa karta."), ERR57(57, "Niezgodność flagi TEST!"), ERR58(58, "Nieprawidłowy numer sekwencji!"), ERR59(59, "Nieprawidłowa waluta transakcji!"), ERR101(101, "Błąd wywołania strony."), ERR102(102, "Minął czas na dokonanie transakcji"), ERR103(103, "Nieprawidłowa kwota przelewu."), ERR104(104, "Transakcja oczekuje na potwierdzenie."), ERR105(105, "Transakcja dokonana po dopuszczalnym czasie."), ERR161(161, "Żądanie transakcji przerwane przez użytkownika."), ERR162(162, "Żądanie transakcji przerwane przez użytkownika"),

		UNKNOWN(-1, "Nieznany błąd");

		public final int code;
		public final String description;

		P24PaymentResultStatus(int code, String description) {
			this.code = code;
			this.description = description;
		}

		/**
		 * Scans values() in declaration order and returns the first match, which is the only one
		 * because codes are unique. For example, getStatusByCode(54) returns ERR54, and
		 * getStatusByCode(300) finds no match and returns UNKNOWN.
		 */
		public static P24PaymentResultStatus getStatusByCode(int code) {
			for (P24PaymentResultStatus status : P24PaymentResultStatus.values())
				if (status.code == code)
					return status;

			return UNKNOWN;
		}
	}
}
