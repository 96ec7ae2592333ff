package com.galvavio.minecraft.va_shellreact.listeners;

public class Font {


    /**
     * Resets attributes and then sets white, the same sequence as WHITE.
     */
    public static final String RESET        = "\033[0;37m";// Text Reset
    // Regular Colors
    private static final String BLACK        = "\033[0;30m"; 
    private static final String RED            = "\033[0;31m"; 
    private static final String GREEN        = "\033[0;32m"; 
    private static final String YELLOW        = "\033[0;33m"; 
    private static final String BLUE        = "\033[0;34m"; 
    private static final String MAGENTA        = "\033[0;35m"; 
    private static final String CYAN        = "\033[0;36m"; 
    private static final String WHITE        = "\033[0;37m";  

    // Bold
    private static final String L_BLACK        = "\033[1;30m";  
    private static final String L_RED        = "\033[1;31m";    
    private static final String L_GREEN       = "\033[1;32m";  
    private static final String L_YELLOW    = "\033[1;33m";  
    private static final String L_BLUE        = "\033[1;34m";  
    private static final String L_MAGENTA    = "\033[1;35m";  
    private static final String L_CYAN        = "\033[1;36m";  
    private static final String L_WHITE        = "\033[1;37m";  


    // Small segment of colors that don't really translate, set to blue on the chat side
    // Indigo Color 
    private static final String INDIGO        = "\033[0;34m"; 
    /**
     * These empty console counterparts make player2console delete the matching format codes
     * instead of translating them.
     */
    private static final String RANDOM = "";
    private static final String BOLD = "";
    private static final String STRIKE = "";
    private static final String ULINE = "";
    private static final String ITALICS = "";

    /**
     * The chat-side codes are used as regex patterns by replaceAll; none contains a regex
     * metacharacter, so each matches literally.
     */
    public static final String m_RESET        = "&r";// Text Reset
    // Regular Colors
    private static final String m_BLACK        = "&0"; 
    private static final String m_RED            = "&4"; 
    private static final String m_GREEN        = "&2"; 
    private static final String m_YELLOW        = "&6"; 
    private static final String m_BLUE        = "&1"; 
    private static final String m_MAGENTA        = "&5"; 
    private static final String m_CYAN        = "&3"; 
    private static final String m_WHITE        = "&7";  

    // Bold
    private static final String m_L_BLACK        = "&8";  
    private static final String m_L_RED        = "&c";    
    private static final String m_L_GREEN       = "&a";  
    private static final String m_L_YELLOW    = "&e";  
    private static final String m_L_BLUE        = "&3";  
    private static final String m_L_MAGENTA    = "&d";  
    private static final String m_L_CYAN        = "&b";  
    private static final String m_L_WHITE        = "&f";  


    // Small segment of colors that don't really translate, set to blue on the chat side
    // Indigo Color 
    private static final String m_INDIGO        = "&9"; 
    private static final String m_RANDOM = "&k";
    private static final String m_BOLD = "&l";
    private static final String m_STRIKE = "&m";
    private static final String m_ULINE = "&n";
    private static final String m_ITALICS = "&o";

    public Font() {
        // do nothing
    }

    // Get Server palate and translate it to the console
    public static String player2console(String line_in) {
        String line_out = "";

       // Null and empty input both give an empty string, so callers never receive null.
       if (line_in == null || line_in.isEmpty()) return "";
       // Input without any ampersand cannot hold a code and is returned as the same object without
       // running the replacements.
       if (line_in.indexOf("&") == -1) return line_in;

        line_out = line_in;
        // For example, "&aOK&r" becomes L_GREEN + "OK" + RESET, and "&lHi" becomes "Hi" because
        // BOLD is empty.
        line_out = line_out.replaceAll(m_RESET, RESET);
        // Regular Colors
        line_out = line_out.replaceAll(m_BLACK, BLACK); 
        line_out = line_out.replaceAll(m_RED, RED); 
        line_out = line_out.replaceAll(m_GREEN, GREEN); 
        line_out = line_out.replaceAll(m_YELLOW, YELLOW); 
        line_out = line_out.replaceAll(m_BLUE, BLUE); 
        line_out = line_out.replaceAll(m_MAGENTA, MAGENTA); 
        line_out = line_out.replaceAll(m_CYAN, CYAN); 
        line_out = line_out.replaceAll(m_WHITE, WHITE);  

        // Bold
        line_out = line_out.replaceAll(m_L_BLACK, L_BLACK);  
        line_out = line_out.replaceAll(m_L_RED, L_RED);    
        line_out = line_out.replaceAll(m_L_GREEN, L_GREEN);  
        line_out = line_out.replaceAll(m_L_YELLOW, L_YELLOW);  
        line_out = line_out.replaceAll(m_L_BLUE, L_BLUE);  
        line_out = line_out.replaceAll(m_L_MAGENTA, L_MAGENTA);  
        line_out = line_out.replaceAll(m_L_CYAN, L_CYAN);  
        line_out = line_out.replaceAll(m_L_WHITE, L_WHITE);  

        // Small segment of colors that don't really translate, set to blue on the chat side
        // Indigo Color 
        line_out = line_out.replaceAll(m_INDIGO, INDIGO); 
        // Unknown sequences such as "&z" and uppercase codes such as "&A" match no pattern and
        // pass through unchanged.
        line_out = line_out.replaceAll(m_RANDOM, RANDOM); 
        line_out = line_out.replaceAll(m_BOLD, BOLD); 
        line_out = line_out.replaceAll(m_STRIKE, STRIKE); 
        line_out = line_out.replaceAll(m_ULINE, ULINE); 
        line_out = line_out.replaceAll(m_ITALICS, ITALICS); 

        return line_out;
    }

}
