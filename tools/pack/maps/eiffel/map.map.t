@count
'ground 'ground 0 0 215        # TerrainTile: maps/eiffel/ground.lst, x z, bounding radius
'light 'light 30 -30           # Placement: sun x z
