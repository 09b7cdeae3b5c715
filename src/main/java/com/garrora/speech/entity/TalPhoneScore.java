/*
 * Pairs a word with its score, kept as text.
 */
package com.garrora.speech.entity;

public class TalPhoneScore {
    private String word;
    private String score;

    public TalPhoneScore(String word,String score){
        this.word = word;
        this.score = score;
    }

    /**
     * Parses the stored text; null, blank or non-integer text such as "85.5" yields 0.
     */
    public int getScore() {
        try{
            return Integer.parseInt(score);
        }catch (Exception e){

        }
        return 0;
    }

    public String getWord() {
        return word;
    }
}
