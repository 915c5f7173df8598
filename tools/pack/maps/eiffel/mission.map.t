@count
# The jet comes up the Champ de Mars towards the three motherships over the tower; the raiders come
# from behind them.
# refs: label, transform, height (heading)
'ref 'player M(0,12,-6) 180
'ref 'mothership1 M(0,12,10) 0
'ref 'mothership2 M(-4,12,14) 0
'ref 'mothership3 M(4,12,14) 0
'ref 'raider1 M(0,14,50) 0
'ref 'raider2 M(-6,14,50) 0
'ref 'raider3 M(6,14,50) 0
