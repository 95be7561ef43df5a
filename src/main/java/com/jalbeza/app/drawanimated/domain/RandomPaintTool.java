package com.jalbeza.app.drawanimated.domain;

import java.util.List;

public class RandomPaintTool extends PaintTool {
    private List<String> selectedAnims;

    private int x;

    public RandomPaintTool(List<String> anims) {
        selectedAnims = anims;
        x = 0;
    }

    // cycles through the indexes 1..divisor, then 0; with a divisor of 0 (one animation) stays at 0
    private int mod(int value, int divisor) {
        if(value == 0) return Math.min(1, divisor);
        int rest = value % divisor;
        return rest > 0 ? rest+1 : rest;
    }

    @Override
    public String getSelectedAnim() {
        // Each call advances x; with four animations the indexes go 1, 2, 3, 0, 1, so index 0
        // comes last.
        x = mod(x,selectedAnims.size()-1);
        return selectedAnims.get(x);
    }
}
