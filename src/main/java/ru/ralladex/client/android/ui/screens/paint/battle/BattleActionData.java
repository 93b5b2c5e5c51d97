/*
 * Maps an integer key to a drawable resource id and a small count (1 or 7 here). All constants are
 * fixed when the enum loads, and get is the only reader of the private key.
 */
package ru.ralladex.client.android.ui.screens.paint.battle;

public enum BattleActionData
{
	A(41348,  ru.ralladex.client.android.R.drawable.anf0362, 1), 
	B(41265 , ru.ralladex.client.android.R.drawable.anf0363, 1), 
	C(41270 , ru.ralladex.client.android.R.drawable.anf0365, 7), 
	D(41348 , ru.ralladex.client.android.R.drawable.anf0366, 7), 
	E(41309 , ru.ralladex.client.android.R.drawable.anf0366, 7), 
	F(41346 , ru.ralladex.client.android.R.drawable.anf0366, 1), 
	G(41345 , ru.ralladex.client.android.R.drawable.anf0368, 7), 
	H(41266 , ru.ralladex.client.android.R.drawable.anf0369, 1), 
	I(41276 , ru.ralladex.client.android.R.drawable.anf0369, 1),
	J(41390 , ru.ralladex.client.android.R.drawable.anf0372, 7),
	K(41344 , ru.ralladex.client.android.R.drawable.anf0372, 7),
	L(41398 , ru.ralladex.client.android.R.drawable.anf0364, 1),
	M(41351 , ru.ralladex.client.android.R.drawable.anf0374, 7),
	N(41404 , ru.ralladex.client.android.R.drawable.anf0373, 7),
	O(41364 , ru.ralladex.client.android.R.drawable.anf0372, 7),
	P(41395 , ru.ralladex.client.android.R.drawable.anf0375, 7),
	Q(41366 , ru.ralladex.client.android.R.drawable.anf0372, 7), 
	R(41371 , ru.ralladex.client.android.R.drawable.anf0372, 7), 
	S(41372 , ru.ralladex.client.android.R.drawable.anf0372, 7), 
	T(41367 , ru.ralladex.client.android.R.drawable.anf0373, 7), 
	U(41393 , ru.ralladex.client.android.R.drawable.anf0372, 7), 
	V(41369 , ru.ralladex.client.android.R.drawable.anf0371, 7), 
	W(41370 , ru.ralladex.client.android.R.drawable.anf0372, 7),
	X(41399 , ru.ralladex.client.android.R.drawable.anf0374, 7), 
	Y(41407 , ru.ralladex.client.android.R.drawable.anf0368, 7), 
	Z(41419 , ru.ralladex.client.android.R.drawable.anf0371, 7), 
	AA(41365 , ru.ralladex.client.android.R.drawable.anf0375, 7)
	;

	/**
	 * Starts at -1, but the constructor always overwrites it; only get reads it.
	 */
	private int key = -1;
	/**
	 * Public and non-final, so a write through any reference changes the value for every user of
	 * that constant.
	 */
	public int resId = -1;
	public int num = -1;

	BattleActionData(int key, int resId, int num)
	{
		this.key = key;
		this.resId = resId;
		this.num = num;
	}

	public static BattleActionData get(int key)
	{
		// Scans values() in declaration order and returns the first match, so for a key shared by
		// two constants (41348 is used by A and D) the earlier one is returned; values() builds a
		// fresh array on each call.
		for (BattleActionData h : BattleActionData.values())
		{
			if (h.key == key)
			{
				return h;
			}
		}
		// Null when no constant has the key, so callers must check before reading resId or num.
		return null;
	}

	
}
