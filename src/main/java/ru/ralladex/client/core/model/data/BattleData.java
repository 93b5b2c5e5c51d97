/*
 * Holds battle settings and the integer codes that name each battle action. CELL_COUNT and TIME
 * are static but not final, so a change made anywhere is seen by all code; the ACTION_ codes are
 * final constants and can serve as switch labels.
 */
package ru.ralladex.client.core.model.data;

public class BattleData {
  public static int CELL_COUNT = 6;
  public static int TIME = 1600;
  public static final int ACTION_MOVE = 0;
  public static final int ACTION_SHOOT = 1;
  public static final int ACTION_DEFLECT_BLOW = 2;
  public static final int ACTION_TAKE_THE_KNOCK = 3;
  public static final int ACTION_DIE = 4;
  public static final int ACTION_ATTACK_MAGIC = 5;
  public static final int ACTION_DEFENCE_MAGIC = 6;
  public static final int ACTION_KNOCK = 7;
  public static final int ACTION_TAKE_DEFENCE_MAGIC = 8;
  public static final int ACTION_DRINK_HERB = 9;
  public static final int ACTION_TAKE_DRINK_HERB = 10;  
  public static final int ACTION_SKIP = 11;  
  public static final int ACTION_RUN_AWAY = 12;
  public static final int ACTION_TAKE_ATTACK_MAGIC = 13;
  public static final int ACTION_REINFORCE = 14;
  public static final int ACTION_TAKE_REINFORCE = 15;
}
