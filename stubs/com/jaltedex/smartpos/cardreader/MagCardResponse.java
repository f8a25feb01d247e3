// Stand-in for the Jaltedex magnetic-card record (com.jaltedex.smartpos.cardreader), which no
// registry serves; WiseasyCardListener only names it as a parameter type.
package com.jaltedex.smartpos.cardreader;

public class MagCardResponse {
}
