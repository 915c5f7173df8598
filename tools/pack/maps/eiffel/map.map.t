@count
'ground 'ground 0 0 215        # TerrainTile: maps/eiffel/ground.lst, x z, bounding radius
'light 'light 30 -30           # Placement: sun x z
'buildingeiffel M(10,0,0) '1 '1   # Building: objects/buildings/buildingeiffel, shadow and diffuse extension 1
'prop_bencheiffel M(-6,0,0)   # BreakableProp: objects/props/bencheiffel
