# ref: label, transform, height (read as the unit's heading). The player's dropship starts south
# facing the tower, the fighters (rafale*) and helicopters (tiger*) around the tower.
@count
'ref 'player M(0,0,-40) 180
'ref 'rafale1 M(-40,0,30) 0
'ref 'rafale2 M(-20,0,45) 0
'ref 'rafale3 M(0,0,55) 0
'ref 'rafale4 M(20,0,45) 0
'ref 'rafale5 M(40,0,30) 0
'ref 'rafale6 M(50,0,0) 0
'ref 'tiger1 M(-30,0,10) 0
'ref 'tiger2 M(30,0,10) 0
'ref 'tiger3 M(-50,0,0) 0
'ref 'tiger4 M(0,0,35) 0
