# The player's helicopter (facing the walkers' meeting point), the three interdictors the aliens
# hunt (int*), the dropships (d*, woken wave by wave), and the walker waves.
# un = label, transform, heading, type, controller, behaviour ("trackplayer" = SeekBehavior).
# up = label, path, unit type, ai type ("assault" = Chase, which the level casts to), tag.
@count
'ref 'player M(0,0,-4) 180
'un 'int1 M(-40,0,-40) 0 'interdictor 'fixed '
'un 'int2 M(0,0,-50) 0 'interdictor 'fixed '
'un 'int3 M(40,0,-40) 0 'interdictor 'fixed '
'un 'd1 M(-60,0,60) 0 'dropship 'trackplayer '
'un 'd2 M(-30,0,65) 0 'dropship 'trackplayer '
'un 'd3 M(0,0,70) 0 'dropship 'trackplayer '
'un 'd4 M(30,0,65) 0 'dropship 'trackplayer '
'un 'd5 M(60,0,60) 0 'dropship 'trackplayer '
'un 'd6 M(-60,0,-60) 0 'dropship 'trackplayer '
'un 'd7 M(60,0,-60) 0 'dropship 'trackplayer '
'un 'd8 M(-70,0,0) 0 'dropship 'trackplayer '
'un 'd9 M(70,0,0) 0 'dropship 'trackplayer '
'up 'w0 'w0 'walker 'assault '
'up 'w1 'w1 'walker 'assault '
'up 'w2 'w2 'walker 'assault '
'up 'w3 'w3 'walker 'assault '
'up 'w4 'w4 'walker 'assault '
'up 'w5 'w5 'walker 'assault '
'up 'w6 'w6 'walker 'assault '
'up 'hw1 'hw1 'heavywalker 'assault '
'up 'hw2 'hw2 'heavywalker 'assault '
