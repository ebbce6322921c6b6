/*
 * Pairs a nickname with a UID and orders the pairs by nickname, then by UID, so pairs with equal
 * nicknames still sort in a fixed order.
 */
package soba.gui;

public class NicknameUIDPair implements Comparable
{
    public String nickname;
    public Integer uid;

    public NicknameUIDPair(String nickname, Integer uid)
    {
        this.nickname = nickname;
        this.uid = uid;
    }
    
    public int compareTo(Object o) throws ClassCastException
    {
        NicknameUIDPair other = (NicknameUIDPair)o;
        // A null argument ranks after this pair.
        if (other == null)
            return -1;
        
        int cmp = nickname.compareTo(other.nickname);
        if (cmp != 0)
            return cmp;
        return uid.compareTo(other.uid);
    }
}
