# ref: label, transform, height (read as the unit's heading). The player's punisher south of the
# Arc, facing it, on trigger1 (the waves start once it stands there); the wave groups start at the
# avenue ends (w*_*) and march on the markers t1..t9 round the Arc (the first armour starts right
# ahead of the player and marches on it, to t6 behind it).
@count
'ref 'player M(0,0,-30) 180
'zone 'trigger1 s2  -15 0 -45   15 0 -45   15 0 -15   -15 0 -45   15 0 -15   -15 0 -15
'ref 't1 M(12,0,0) 0
'ref 't2 M(8,0,8) 0
'ref 't3 M(0,0,12) 0
'ref 't4 M(-8,0,8) 0
'ref 't5 M(-12,0,0) 0
'ref 't6 M(0,0,-45) 0
'ref 't7 M(8,0,-8) 0
'ref 't8 M(-8,0,-8) 0
'ref 't9 M(10,0,5) 0
'ref 'w1_mil1 M(60,0,0) 0
'ref 'w1_mil2 M(-60,0,0) 0
'ref 'w1_tank1 M(0,0,60) 0
'ref 'w1_armor1 M(0,0,-22) 0
'ref 'w2_armor1 M(-40,0,40) 0
'ref 'w2_armor2 M(40,0,-40) 0
'ref 'w2_armor3 M(-40,0,-40) 0
'ref 'w3_armor2 M(60,0,20) 0
'ref 'w3_tank2 M(-60,0,20) 0
'ref 'w4_mil1 M(20,0,60) 0
'ref 'w4_mil2 M(-20,0,60) 0
'ref 'w4_tank1 M(60,0,-20) 0
'ref 'w4_tank2 M(-60,0,-20) 0
'ref 'w4_tank3 M(0,0,70) 0
'ref 'w5_mil1 M(30,0,55) 0
'ref 'w5_mil2 M(-30,0,55) 0
'ref 'w5_tank1 M(55,0,30) 0
'ref 'w5_tank2 M(-55,0,30) 0
'ref 'w5_armor1 M(50,0,-50) 0
'ref 'w5_armor2 M(-50,0,-50) 0
'ref 'w5_armor3 M(0,0,75) 0
