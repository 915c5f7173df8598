@count
'ground 'ground 0 0 90         # TerrainTile: maps/pigalle/ground.lst, x z, bounding radius
'light 'light -30 -30          # Placement: sun x z
